/*
 * Builds the welcome part as a scrollable picture: a canvas paints a header image centered over a
 * solid fill, and invisible hotspot controls laid over it act as links. The links open other
 * parts, select a page in the assets view, or open an external browser. createPart runs once after
 * injection and builds the scrolled composite, the canvas, the hotspots and their listeners. The
 * paint listener places the hotspots on each repaint relative to the centered image. Handlers that
 * use the injected part service read it at click time and skip their action when it is null.
 * AssetViewMouseAdapter shows the assets view and then switches it to the page whose class matches
 * the one it was given.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.common.core.ui.view.AssetsView;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.publisher.Activator;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class WelcomeView {
	public final static String VIEW_ID = "com.ixdedor.client.views.WelcomeView";
    @Inject @Named(IServiceConstants.ACTIVE_SHELL)
    Shell shell;

	@Inject
	private EPartService partService;
	/**
	 * Hotspots that open the assets view on a specific page through AssetViewMouseAdapter.
	 */
	private Control pricesheet;
	private Control vandoSetting;
	private Control customData;
	private Control discounts;

	/**
	 * The circle and text hotspots of each section share one mouse adapter, so clicking either
	 * region opens the same part.
	 */
	private Control templatesCircle;
	private Control jobsCircle;
	private Control orderCircle;
	private Control fulfillmentCircle;
	private Control orders;
	private Control productsCircle;
	private Control products;
	private Control jobs;
	private Control fulfillment;
	private Control facebook;


	public WelcomeView() {
	}

	@PostConstruct
	public void createPart(IWorkbenchWindow window, final Composite parent) {
		// A toolkit created per part, used here only to create the main composite.
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		// Scrolls the whole picture when the part is smaller than the header image; its minimum
		// size is set at the end of this method.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
		GridLayoutFactory.fillDefaults().applyTo(scrolledComposite);

		Composite main = toolkit.createComposite(scrolledComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		final Image header = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iq9-welcome.png").createImage();
		final Canvas canvas = new Canvas(main, SWT.NONE);
		// The size hint ties the canvas, and so the scroll minimum computed at the end, to the
		// header image size.
		GridDataFactory.fillDefaults().grab(true, true).hint(header.getImageData().width, header.getImageData().height).applyTo(canvas);

		//create our mouse track listener here for the click items
		MouseTrackListener listener = new MouseTrackListener() {
			// Hover does nothing; entering and leaving a hotspot switch the parent composite's
			// cursor between hand and arrow.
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
			// On macOS every hotspot is a plain label; elsewhere each is a canvas created with
			// SWT.TRANSPARENT.
			pricesheet = new Label(canvas, SWT.NONE);
			productsCircle = new Label(canvas, SWT.NONE);
			templatesCircle = new Label(canvas, SWT.NONE);
			jobsCircle = new Label(canvas, SWT.NONE);
			orderCircle = new Label(canvas, SWT.NONE);
			fulfillmentCircle = new Label(canvas, SWT.NONE);
			products = new Label(canvas, SWT.NONE);
			jobs = new Label(canvas, SWT.NONE);
			orders = new Label(canvas, SWT.NONE);
			fulfillment = new Label(canvas, SWT.NONE);
			vandoSetting = new Label(canvas, SWT.NONE);
			customData = new Label(canvas, SWT.NONE);
			discounts = new Label(canvas, SWT.NONE);
			facebook = new Label(canvas, SWT.NONE);
		} else {
			pricesheet = new Canvas(canvas, SWT.TRANSPARENT);
 			products = new Canvas(canvas, SWT.TRANSPARENT);
 			productsCircle = new Canvas(canvas, SWT.TRANSPARENT);
 			templatesCircle = new Canvas(canvas, SWT.TRANSPARENT);
 			jobsCircle = new Canvas(canvas, SWT.TRANSPARENT);
 			orderCircle = new Canvas(canvas, SWT.TRANSPARENT);
 			fulfillmentCircle = new Canvas(canvas, SWT.TRANSPARENT);
 			jobs = new Canvas(canvas, SWT.TRANSPARENT);
 			orders = new Canvas(canvas, SWT.TRANSPARENT);
 			fulfillment = new Canvas(canvas, SWT.TRANSPARENT);
 			vandoSetting = new Canvas(canvas, SWT.TRANSPARENT);
 			customData = new Canvas(canvas, SWT.TRANSPARENT);
 			discounts = new Canvas(canvas, SWT.TRANSPARENT);
 			facebook = new Canvas(canvas, SWT.TRANSPARENT);
		}

		products.addMouseTrackListener(listener);
		productsCircle.addMouseTrackListener(listener);
		// One adapter instance serves both products hotspots; the same pattern follows for jobs,
		// orders and fulfillment.
		MouseAdapter productMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.publisher.catalogeditor", EPartService.PartState.VISIBLE);
			}
		};
		products.addMouseListener(productMouseAdapter);
		productsCircle.addMouseListener(productMouseAdapter);

		jobs.addMouseTrackListener(listener);
		jobsCircle.addMouseTrackListener(listener);
		MouseAdapter jobsMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null){
					partService.showPart("com.ixdedor.client.views.GalleryView", EPartService.PartState.VISIBLE);
				}
			}
		};
		jobs.addMouseListener(jobsMouseAdapter);
		jobsCircle.addMouseListener(jobsMouseAdapter);

		orders.addMouseTrackListener(listener);
		orderCircle.addMouseTrackListener(listener);
		MouseAdapter orderMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.views.OrdersView", EPartService.PartState.VISIBLE);
			}
		};
		orders.addMouseListener(orderMouseAdapter);
		orderCircle.addMouseListener(orderMouseAdapter);

		fulfillment.addMouseTrackListener(listener);
		fulfillmentCircle.addMouseTrackListener(listener);
		MouseAdapter fulfillmentMouseAdapter = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.views.OrderFullfilmentView", EPartService.PartState.VISIBLE);
			}
		};
		fulfillment.addMouseListener(fulfillmentMouseAdapter);
		fulfillmentCircle.addMouseListener(fulfillmentMouseAdapter);

		templatesCircle.addMouseTrackListener(listener);
		// Opens the assets view without changing which page it shows, unlike the asset-page links
		// below.
		templatesCircle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (partService != null)
					partService.showPart("com.ixdedor.client.views.AssestView", EPartService.PartState.VISIBLE);
			}
		});

		pricesheet.addMouseTrackListener(listener);
		// Each link passes the page class to match, so the click also selects that page once the
		// view is shown.
		pricesheet.addMouseListener(new AssetViewMouseAdapter(PriceSheetsAssetPage.class));

		vandoSetting.addMouseTrackListener(listener);
		vandoSetting.addMouseListener(new AssetViewMouseAdapter(GalleryConfigAssetPage.class));

		customData.addMouseTrackListener(listener);
		customData.addMouseListener(new AssetViewMouseAdapter(CustomDataSpecAssetPage.class));

		discounts.addMouseTrackListener(listener);
		discounts.addMouseListener(new AssetViewMouseAdapter(DiscountsAssetPage.class));

		facebook.addMouseTrackListener(listener);
		facebook.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				try {
					// Any exception from opening the browser is printed and otherwise ignored, so
					// the click has no further effect.
					BrowserLaunch.openURL("https://www.facebook.com/ixdedor?ref=br_tf");
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Read on every paint, so a resize moves the image and all hotspots together.
				Rectangle area = canvas.getClientArea();

				Color c = new Color(canvas.getDisplay(), new RGB(55,157,200));
				gc.setForeground(c);
				gc.fillRectangle(area);

				ImageData imageData = header.getImageData();
				// Centers the image: a 1200-pixel area and a 1100-pixel image give xDiff 100 and a
				// draw at x 50. A narrower area makes xDiff negative and clips both sides equally.
				int xDiff = area.width - imageData.width;
				gc.drawImage(header, xDiff / 2, 0);

				pricesheet.setBounds((area.width / 2) - 369, 82, 139, 108);
				// Every x is an offset from the area's center. With a width of 1200, products
				// lands at x 55, jobs at 495, orders at 741 and fulfillment at 960, all at y 680.
				// The circles sit at y 244, except the larger jobs circle at y 204.
				products.setBounds((area.width / 2) - 545, 680, 184, 51);
				productsCircle.setBounds((area.width / 2) - 542, 244, 176, 176);
				jobs.setBounds((area.width / 2) - 105, 680, 210, 51);
				orders.setBounds((area.width / 2) + 141, 680, 184, 51);
				fulfillment.setBounds((area.width / 2) + 360, 680, 184, 51);
				templatesCircle.setBounds((area.width / 2) - 316, 244, 176, 176);
				jobsCircle.setBounds((area.width / 2) - 115, 204, 240, 240);
				orderCircle.setBounds((area.width / 2) + 143, 244, 176, 176);
				fulfillmentCircle.setBounds((area.width / 2) + 369, 244, 176, 176);
				// The four asset-page links stack in one column at center minus 324, with tops at
				// 630, 664, 698 and 733.
				pricesheet.setBounds((area.width / 2) - 324, 630, 181, 26);
				vandoSetting.setBounds((area.width / 2) - 324, 664, 181, 26);
				customData.setBounds((area.width / 2) - 324, 698, 181, 26);
				discounts.setBounds((area.width / 2) - 324, 733, 181, 26);
				facebook.setBounds((area.width / 2) + 291, 17, 261, 43);
			}
		});

		// With both expansions on, main fills the viewport when the viewport is larger than the
		// minimum, and scroll bars appear only when it is smaller.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setContent(main);
        // Computed after all children exist, so the minimum reflects the canvas size hint taken
        // from the header image.
        scrolledComposite.setMinSize(main.computeSize(SWT.DEFAULT,SWT.DEFAULT));
	}

	/**
	 * Click handler that shows the assets view and selects the page whose runtime class equals
	 * clazz.
	 */
	class AssetViewMouseAdapter extends MouseAdapter {
		Class<?> clazz;

		AssetViewMouseAdapter(Class<?> clazz) {
			this.clazz = clazz;
		}
		@Override
		public void mouseDown(MouseEvent e) {
			if (partService != null) {
				// showPart returns the part, whose object is the view instance that is cast to
				// AssetsView here.
				MPart part = partService.showPart("com.ixdedor.client.views.AssestView", EPartService.PartState.VISIBLE);
				AssetsView view = (AssetsView) part.getObject();
				// If the part has no object yet, the click only shows the part and selects no
				// page.
				if (view != null) {
					List<IAssetPage> pages = view.getPages();
					for (IAssetPage page : pages) {
						// Requires an exact class match, so a subclass instance is not selected.
						// The first match wins and stops the search, and with no match the view
						// stays on its current page.
						if (page.getClass() == clazz){
							view.showPage(page);
							return;
						}
					}
				}
			}
		}
	}
}
