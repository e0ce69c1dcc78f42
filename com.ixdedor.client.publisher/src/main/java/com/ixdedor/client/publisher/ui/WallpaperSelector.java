/*
 * Lets the user pick a wallpaper image, showing a preview canvas with a menu button, a remove
 * button and a name label. The menu offers Browse, which opens a file dialog and checks image
 * size, plus one entry for each wallpaper returned by DataUtils. Every route, including remove,
 * ends in setUrl, which stores the path or URL, updates the preview and fires an SWT.Selection
 * event to listeners added through addSelectionListener.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.utils.DataUtils;
import com.ixdedor.common.core.data.gallery.VandoWallpaper;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageFileFilter;
import com.ixdedor.common.imaging.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TypedListener;

public class WallpaperSelector extends Composite {

	private ImageCanvas imagePreviewCanvas;
	private String url = null;
	private Label wallpaperLabel;
	
	public WallpaperSelector(Composite parent, int style, int canvasSize) {
		super(parent, style);
		setBackground(parent.getBackground());
		// The preview spans the first column over two rows, the two buttons take the rest of row
		// one, and the label spans the last two columns of row two.
		GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).applyTo(this);
		
		imagePreviewCanvas = new ImageCanvas(this, SWT.BORDER,canvasSize+10,true);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1,2).hint(canvasSize, canvasSize).applyTo(imagePreviewCanvas);
		
		final Menu addMenu = new Menu(this);
		createMenu(addMenu);
		Button btnAdd = new Button(this, SWT.PUSH | SWT.FLAT);
		btnAdd.setBackground(getBackground());
		btnAdd.setText("...");
		btnAdd.setMenu(addMenu);
		btnAdd.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pushing the button shows the same popup menu that is attached as its context
				// menu, so one left click opens it.
				addMenu.setVisible(true);
			}
		});
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35,SWT.DEFAULT).applyTo(btnAdd);
		
		Button removeButton = new Button(this, SWT.PUSH | SWT.FLAT);
		removeButton.setBackground(getBackground());
		removeButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		// removeImageListner comes from a field initializer, so it is already assigned when the
		// constructor body runs; the same holds for the listeners createMenu attaches.
		removeButton.addSelectionListener(removeImageListner);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35,SWT.DEFAULT).applyTo(removeButton);
		
		wallpaperLabel = new Label(this, SWT.NONE);
		wallpaperLabel.setBackground(getBackground());
		GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.BEGINNING).grab(true, true).applyTo(wallpaperLabel);
		
	}

	SelectionAdapter btnWallpaperSelectionListener = new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent event) {
			// Each wallpaper menu item carries its VandoWallpaper as data; null data clears both
			// the selection and the label.
			VandoWallpaper wallpaper = (VandoWallpaper)event.widget.getData();
			if (wallpaper != null){
				setUrl(wallpaper.getUrl());
				wallpaperLabel.setText(wallpaper.getName());
			}
			else {
				setUrl(null);
				wallpaperLabel.setText("");
			}
		}
	};

	private SelectionAdapter btnBrowseImageListener = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
			String selected = getImageFromBrowse();
			// getImageFromBrowse returns null on cancel, and the file's existence is checked again
			// before setUrl.
			if (selected != null && new File(selected).exists()){
				setUrl(selected);			
			}
		}
	};

	private String getImageFromBrowse(){
		FileDialog fd = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		fd.setText("Select Wallpaper Image");
		fd.setFilterExtensions(ImageFileFilter.filterExt);
		fd.setFilterNames(ImageFileFilter.filterNames);
		String selected = null;
		// The loop runs while the dialog returns a path: a missing file or an IOException reopens
		// the dialog, and cancelling ends the loop with null. With SWT.MULTI, open returns the
		// first selected file.
		while ((selected = fd.open()) != null) {				
			if (selected != null && new File(selected).exists()){
				try {
					ImageInfo imageInfo = IQImage.getImageInfo(new File(selected));
					// An image is refused only when both sides are under 1600 pixels: 1200 by 1800
					// passes, while 1500 by 1500 is refused and the dialog opens again through a
					// recursive call.
					if (imageInfo.getWidth() < 1600 && imageInfo.getHeight() < 1600){ 
						MessageDialog.openWarning(getShell(), "Image Size Incorrect", 
							"Wallpaper images must be at least 1600 pixels in the longest direction. \u00ef\u00bf\u00bd\u00ef\u00bf\u00bdThe selected image does not meet this criteria.");
						return getImageFromBrowse();
					} else {
						return selected;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}					
			}
		}
		return null;
	}

	private SelectionListener removeImageListner = new SelectionAdapter(){
		public void widgetSelected(SelectionEvent e){
			setUrl(null);
			wallpaperLabel.setText("");
		}
	};


	protected void createMenu(Menu menu) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText("Browse...");
		menuItem.addSelectionListener(btnBrowseImageListener);
		List<VandoWallpaper> wallpapers = DataUtils.getWallpapers();
		// A null wallpaper list leaves Browse as the only item.
		if (wallpapers != null){
			for (VandoWallpaper wallpaper: wallpapers){
				menuItem = new MenuItem(menu, SWT.PUSH);
				menuItem.setText(wallpaper.getName());
				menuItem.setData(wallpaper);
				menuItem.addSelectionListener(btnWallpaperSelectionListener);
			}
		}
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url  = url;
		imagePreviewCanvas.setImage(url); 
		// The event fires on every call, even for null or an unchanged value, so listeners also
		// see removals.
		notifyListeners(SWT.Selection, new Event());
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) error (SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener (listener);
		addListener (SWT.Selection, typedListener);
		// The listener is registered for both event types, though setUrl sends only SWT.Selection.
		addListener (SWT.DefaultSelection,typedListener);
	}

	void error (int code) {
		SWT.error(code);
	}
}
