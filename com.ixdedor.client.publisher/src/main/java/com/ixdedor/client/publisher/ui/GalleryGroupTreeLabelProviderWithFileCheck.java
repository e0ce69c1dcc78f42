/*
 * Supplies text, icons, font and foreground color for the gallery groups tree, marking image files
 * that are absent from disk. Groups show their name and a category icon. Image nodes show the file
 * name from IQUtils.getFileName with a product icon, and when the path does not exist they are
 * drawn in italics and gray. The icons, font and color live in static fields shared by all
 * instances and are created on first need. getFont and getForeground check file existence on every
 * call, so a file that appears or vanishes changes style the next time labels are asked for.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.GalleryGroup;

import java.io.File;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Retrieves & displays the colors & fonts in the gallery groups tree
 */
public class GalleryGroupTreeLabelProviderWithFileCheck extends LabelProvider implements IFontProvider, IColorProvider {

	/**
	 * Static, so one image is shared across every provider instance; getImage recreates it when it
	 * finds it disposed.
	 */
	private static Image categoryImage = null;
	private static Image productImage = null;
	private static Font italicsFont = null;
	private static Color grayColor = null;
	
	
	// constructor
	public GalleryGroupTreeLabelProviderWithFileCheck() {
        super();
    }	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
	    if(element instanceof GalleryGroup) {
	        return ((GalleryGroup)element).getName();
	    } 
	    if(element instanceof GalleryGroupTreeContentProvider.CategoryImageNode) {
	        return IQUtils.getFileName(((GalleryGroupTreeContentProvider.CategoryImageNode)element).getFile()); 
	    }	    
		// Elements other than groups and image nodes get empty text.
		return "";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
        if(element instanceof GalleryGroup) {
            if(categoryImage == null || categoryImage.isDisposed()) {
    	        categoryImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-gallery-category.png").createImage();
            }
            return categoryImage;
        } else {
            // Any element that is not a GalleryGroup, including a CategoryImageNode, gets the
            // product icon.
            if(productImage == null || productImage.isDisposed()) {
                productImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-product.png").createImage();
            }
            return productImage;
        }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
	 */
	public Font getFont(Object element) {
        if(element instanceof GalleryGroup) {
            return null;
        } else if(element instanceof GalleryGroupTreeContentProvider.CategoryImageNode) {
            // missing files are shown in italics
            File f = new File(((GalleryGroupTreeContentProvider.CategoryImageNode)element).getFile());
            if(!f.exists()) {
                if (italicsFont == null) {
                    // Display.getCurrent returns a display only on the UI thread, so this must run
                    // there.
                    Display display = Display.getCurrent();
                    int height = display.getSystemFont().getFontData()[0].getHeight();
                    String name = display.getSystemFont().getFontData()[0].getName();
                    // The italic font copies the name and height of the system font's first
                    // FontData entry, so only the style differs.
                    italicsFont = new Font(display, name, height, SWT.ITALIC);
                }
                return italicsFont;
            }
        }
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	public Color getBackground(Object element) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
	 */
	public Color getForeground(Object element) {
        if(element instanceof GalleryGroup) {
            return null;
        } else if(element instanceof GalleryGroupTreeContentProvider.CategoryImageNode) {
            // missing files are shown in gray
            File f = new File(((GalleryGroupTreeContentProvider.CategoryImageNode)element).getFile());
            if(!f.exists()) {
                if (grayColor == null) {
                    // The system color is owned by the display, so caching it needs no disposal
                    // here.
                    grayColor = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
                }
                return grayColor;
            }
        }
		return null;
	}

}
