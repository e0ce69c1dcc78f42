/*
 * Shows a bordered image preview next to a browse button and, when allowed, a remove button, and
 * reports each change made through those buttons to one optional listener. The shorter
 * constructors chain down to the four-argument one, which stores maxSize, canRemove and showLabel
 * before createContents runs, because the layout reads all three. Browsing loads the chosen file
 * path into the preview and passes the same path to the listener. Removing clears the preview and
 * passes null. The public setImage overloads change only the preview and never notify the
 * listener.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class DisplayImageControl extends Composite
{
	/**
	 * Canvas that shows the current image; it is created once in createContents and every setImage
	 * overload forwards to it.
	 */
	private ImageCanvas displayImageOverride;
	private Button browse;
	private Button remove;
	/**
	 * Single optional callback; setting a new one replaces the old one, and null turns
	 * notification off.
	 */
	private ImageChangeListener listener;
	/**
	 * Pixel size passed to the canvas and used as both the width and height hint of its grid cell.
	 */
	private int maxSize;
	/**
	 * When false the remove button is never created and the field stays null, so setEnabled checks
	 * this flag before touching it.
	 */
	private boolean canRemove;
	private boolean showLabel;

	public DisplayImageControl(Composite parent, int maxSize)
	{
		this(parent, maxSize, true);
	}
	
	public DisplayImageControl(Composite parent, int maxSize,  boolean canRemove)
	{
		this(parent, maxSize, canRemove, true);
	}	

	public DisplayImageControl(Composite parent, int maxSize, boolean canRemove, boolean showLabel)
	{
		super(parent, SWT.NONE);
		this.maxSize = maxSize;
		this.canRemove = canRemove;
		this.showLabel = showLabel;
		createContents();
	}

	public void setImageChangeListener(ImageChangeListener listener)
	{
		this.listener = listener;
	}

	private void createContents()
	{
		GridLayoutFactory.fillDefaults().applyTo(this);
		
		Composite displayImageComposite = new Composite(this, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 0).applyTo(displayImageComposite);
		GridDataFactory.fillDefaults().applyTo(displayImageComposite);
		
		if (showLabel) {
			// The empty second label fills the other column of the two-column grid, so the preview
			// and buttons start on a fresh row.
			new Label(displayImageComposite, SWT.NONE).setText("Display Image:");
			new Label(displayImageComposite, SWT.NONE).setText("");
		}
		
		displayImageOverride = new ImageCanvas(displayImageComposite,
				 								   SWT.BORDER, maxSize, false);
		// Spanning two rows lets browse sit beside the top of the preview and remove sit directly
		// below browse in the second column.
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).span(1, 2).hint(maxSize, maxSize).applyTo(displayImageOverride);
		
		browse = new Button(displayImageComposite, SWT.PUSH | SWT.FLAT);
		browse.setText("...");
		browse.setToolTipText("Select a display image.");
		browse.addSelectionListener(browseListener);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(30, -1).applyTo(browse);
		
		if (canRemove) {
			remove = new Button(displayImageComposite, SWT.PUSH | SWT.FLAT);
			remove.setToolTipText("Remove the product display image.");
			remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
			remove.addSelectionListener(removeListener);
			GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(30, -1).applyTo(remove);
		}
	}

	private SelectionAdapter browseListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent event)
		{
			FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getDisplay()
								.getActiveShell(), SWT.OPEN | SWT.SINGLE);
			fd.setText("Select Display Image");
			fd.setFilterExtensions(ImageFileFilter.filterExt);
			fd.setFilterNames(ImageFileFilter.filterNames);
			String selected = fd.open();
			// A cancelled dialog returns null, and a typed name of a file that does not exist is
			// ignored, so neither the preview nor the listener receives either case.
			if ((selected != null) && (new File(selected).exists())) {				
				displayImageOverride.setImage(selected);
				if (listener != null)
					listener.handleImageChange(selected);
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled)
	{
		browse.setEnabled(enabled);
		// The remove field is null unless canRemove was true at construction.
		if (canRemove)
			remove.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	private SelectionListener removeListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			// The cast selects the String overload of the canvas's setImage.
			displayImageOverride.setImage((String)null);
			if (listener != null)
				listener.handleImageChange(null);
		}
	};

	/**
	 * Updates the preview only; unlike browse and remove, the listener is not told.
	 */
	public void setImage(String image)
	{
		if(displayImageOverride!=null){
			displayImageOverride.setImage(image);
		}
	}
	
	public void setImage(ImageDescriptor imageDescriptor)
	{
		if(displayImageOverride!=null){
			displayImageOverride.setImageDescriptor(imageDescriptor);
		}
	}

	public void setImage(String filename, String baseURL)
	{
		if(displayImageOverride!=null){
			// Passes the file name and base URL to the canvas unchanged.
			displayImageOverride.setImage(filename, baseURL);
		}
	}

	/**
	 * Receives the newly picked file path, or null after the remove button cleared the image.
	 */
	public interface ImageChangeListener
	{
		public void handleImageChange(String imagePath);
	}
}
