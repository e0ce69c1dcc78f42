/*
 * Builds a welcome page for an asset page book: a canvas paints a header image centered over a
 * solid fill, and invisible child controls laid over regions of that image act as clickable
 * hotspots. createPage creates the controls and registers their listeners. The canvas paint
 * listener repositions the hotspots on every repaint, so they stay aligned with the image as the
 * width changes. Clicks open other workbench parts through the part service supplied by
 * setPartService. Until that is set, clicks do nothing, while hovering still switches the cursor
 * on the parent composite.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.publisher.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WelcomeAssetPage implements IAssetPage {
	/**
	 * Null until setPartService is called; each click handler reads it at click time and skips its
	 * action when it is null.
	 */
	private EPartService partService;
	/**
	 * Hotspot controls, children of the header canvas; they get bounds only in the paint listener,
	 * so they have no size before the first paint.
	 */
	private Control studio;
	private Control orders;
	private Control products;
	private Control jobs;
	private Control fulfillment;

	@Override
	public String getPageName() {
		return "Welcome";
	}

	@Override
	public Image getPageImage() {
		// Creates a new Image from the plugin's icons on each call.
		return Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon16.png").createImage();
	}

	@Override
	public Control createPage(FormToolkit toolkit, final Composite parent) {
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		final Image header = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iq9-welcome.jpg").createImage();
		final Canvas canvas = new Canvas(main, SWT.NONE);
		// The size hints equal the header image size, so the canvas is always large enough for the
		// whole image and the page book can scroll to it.
		GridDataFactory.fillDefaults().grab(true, true).hint(header.getImageData().width, header.getImageData().height).applyTo(canvas);

		//create our mouse track listener here for the click items
		MouseTrackListener listener = new MouseTrackListener() {
			// Hover does nothing; only entering and leaving a hotspot change the cursor, and they
			// change it on the parent composite.
			public void mouseHover(MouseEvent e) {
			}
			public void mouseExit(MouseEvent e) {
				parent.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
			public void mouseEnter(MouseEvent e) {
				parent.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			}
		};

		//for mac, put in a dummy label to handle click events.
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			// On macOS the hotspots are plain labels; elsewhere they are canvases created with
			// SWT.TRANSPARENT.
			studio = new Label(canvas, SWT.NONE);
			products = new Label(canvas, SWT.NONE);
			jobs = new Label(canvas, SWT.NONE);
			orders = new Label(canvas, SWT.NONE);
			fulfillment = new Label(canvas, SWT.NONE);
		} else {
			studio = new Canvas(canvas, SWT.TRANSPARENT);
 			products = new Canvas(canvas, SWT.TRANSPARENT);
 			jobs = new Canvas(canvas, SWT.TRANSPARENT);
 			orders = new Canvas(canvas, SWT.TRANSPARENT);
 			fulfillment = new Canvas(canvas, SWT.TRANSPARENT);
		}

		// Studio gets only a tooltip and no mouse listeners, so it neither changes the cursor nor
		// opens a part.
		studio.setToolTipText("Your tools to create job templates that can be reused when building jobs.");

		products.addMouseTrackListener(listener);
		products.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.publisher.catalogeditor", EPartService.PartState.VISIBLE);
			}
		});
		products.setToolTipText("Manage custom products, options and background collections.");

		jobs.addMouseTrackListener(listener);
		jobs.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null){
					partService.showPart("com.ixdedor.client.views.GalleryView", EPartService.PartState.VISIBLE);
				}
			}
		});
		jobs.setToolTipText("Galleries are now Jobs. Drive your workflow with scheduling, preset templates and easy data and image importing.");

		orders.addMouseTrackListener(listener);
		orders.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.views.OrdersView", EPartService.PartState.VISIBLE);
			}
		});
		orders.setToolTipText("View your orders, invoices and create custom reports.");

		fulfillment.addMouseTrackListener(listener);
		fulfillment.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.views.OrderFullfilmentView", EPartService.PartState.VISIBLE);
			}
		});
		fulfillment.setToolTipText("Your itemized list of products ordered and who's responsible for fulfilling each one, you or your IQ Lab Partner.");

		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Read on every paint, so the image position and hotspot bounds follow the current
				// canvas width.
				Rectangle area = canvas.getClientArea();

				Color c = new Color(canvas.getDisplay(), new RGB(55,157,200));
				gc.setForeground(c);
				gc.fillRectangle(area);

				ImageData imageData = header.getImageData();
				// Centers the image horizontally: a 1000-pixel area and an 800-pixel image give
				// xDiff 200 and a draw at x 100. A narrower area makes xDiff negative, so the
				// image is clipped equally on both sides.
				int xDiff = area.width - imageData.width;
				gc.drawImage(header, xDiff / 2, 0);

				// Offsets are taken from the area's center, so hotspots keep their place relative
				// to the centered image. For a width of 1000, the x positions are 131, 279, 427,
				// 573 and 721, all at y 82 with size 139 by 108.
				studio.setBounds((area.width / 2) - 369, 82, 139, 108);
				products.setBounds((area.width / 2) - 221, 82, 139, 108);
				jobs.setBounds((area.width / 2) - 73, 82, 139, 108);
				orders.setBounds((area.width / 2) + 73, 82, 139, 108);
				fulfillment.setBounds((area.width / 2) + 221, 82, 139, 108);
			}
		});

		return main;
	}

	/**
	 * Set the part service from the GUI activation. We will use this to show
	 * other parts like the editors. This is optional really.
	 *
	 * @param partService
	 */
	public void setPartService(EPartService partService) {
		// Because the handlers read the field when clicked, a call made after createPage still
		// takes effect for hotspots that already exist.
		this.partService = partService;
	}
}
