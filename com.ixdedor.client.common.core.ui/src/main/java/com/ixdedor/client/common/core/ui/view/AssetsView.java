/*
 * Builds a two-pane view with a column of hyperlinks on the left, a vertical separator, and a
 * scrolled page book on the right holding one page for each contribution to the assetPage
 * extension point. getPages loads those contributions once, creates each class, hands it the part
 * service and orders the pages by sortOrder. createPart then builds each page's control, registers
 * it in the book under the page object, and wires that page's link to show it. The book and page
 * list are set in createPart, so setFocus and showPage depend on it having run first.
 */
package com.ixdedor.client.common.core.ui.view;

import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.internal.WorkbenchWindow;

public class AssetsView {

	public static final String ID = "com.ixdedor.client.views.AssestView";
	
	@Inject @Named(IServiceConstants.ACTIVE_SHELL)
	Shell shell;

	@Inject EPartService partService;

	private ScrolledPageBook book;
	
	private List<IAssetPage> pages;

	@Inject
	public AssetsView() {	}
	
	@PostConstruct
	public void createPart(IWorkbenchWindow window, Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		
		// Fills the pages field that the loop below iterates, so the list is ready before any link
		// or page is built.
		getPages();
		
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(main);
		// Three columns: link column, separator, page book.
		GridLayoutFactory.fillDefaults().spacing(0,LayoutConstants.getSpacing().y).numColumns(3).applyTo(main);
		
		Composite left = toolkit.createComposite(main,SWT.NONE);
		// The link column gets a 150 pixel width hint and does not grab horizontal space, so the
		// book takes the rest.
		GridDataFactory.fillDefaults().grab(false, true).hint(150, -1).applyTo(left);
		GridLayoutFactory.swtDefaults().spacing(10,10).applyTo(left);
		
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createSeparator(main,SWT.VERTICAL));
		
		Composite right = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(right);
		GridLayoutFactory.fillDefaults().applyTo(right);
		
		book = toolkit.createPageBook(right,SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(book);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(book.getContainer());
		
		for (final IAssetPage page : pages) {
			Image image = page.getPageImage();
			Hyperlink link = null;
			// Pages with an image get an image hyperlink that also shows the name; pages without
			// one get a plain text link.
			if (image != null) {
				link = toolkit.createImageHyperlink(left,SWT.CENTER | SWT.WRAP);
				((ImageHyperlink)link).setImage(image);
				link.setText(page.getPageName());
			} else {
				link = toolkit.createHyperlink(left,page.getPageName(),SWT.WRAP);
			}
			link.setUnderlined(false);
			GridDataFactory.swtDefaults().align(SWT.BEGINNING,SWT.CENTER).applyTo(link);
			
			// The page object itself is the key in the book, which is why showPage(page) can later
			// find this control.
			Control c = page.createPage(toolkit, book.getContainer());
			book.registerPage(page, c);
			
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					book.showPage(page);
				}
			});
			
		}
		
		((WorkbenchWindow)window).getStatusLineManager();
	}

	@Focus
	public void setFocus() {
		// Acts only when nothing is showing yet, so refocusing the view keeps the page the user
		// picked.
		if (book.getCurrentPage() == null && pages != null && !pages.isEmpty()) {
			book.showPage(pages.get(0));
		}
	}
	
	public List<IAssetPage> getPages() {
		// Loads only while the list is null or empty; if no page loads, the registry is scanned
		// again on each call.
		if (pages == null || pages.isEmpty()) {
			// This local map shadows the field; its integer keys keep the pages in ascending
			// sortOrder.
			SortedMap<Integer,IAssetPage> pages = new TreeMap<Integer, IAssetPage>();
			String id = "assetPage";
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ixdedor.client.common.core.ui." + id);
			IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
			for (IConfigurationElement element : elements) {
				try {
					IAssetPage page = (IAssetPage) element.createExecutableExtension("class");
					page.setPartService(partService);
					String order = element.getAttribute("sortOrder");
					// Elements without a sortOrder attribute go to 100.
					int sortOrder = 100;
					if (order != null) {
						sortOrder = Utils.convertToInteger(order);
					}
					// move duplicate sort orders to the next free slot
					while (pages.containsKey(sortOrder)) {
						sortOrder++;
					}
					pages.put(sortOrder, page);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			// The map values, in key order, become the cached list.
			this.pages = new ArrayList<IAssetPage>(pages.values());
		}
		
		return pages;
	}
	
	public void showPage(IAssetPage page) {
		// The book exists only after createPart has run.
		book.showPage(page);
	}
}
