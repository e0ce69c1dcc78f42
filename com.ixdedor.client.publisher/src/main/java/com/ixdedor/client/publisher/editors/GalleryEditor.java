/*
 * Runs an editor part for a gallery: a form with a hyperlink list of pages on the left and a
 * scrolled page book on the right, switching between a read-only view and an edit mode. Input
 * enters through init, which sets the gallery, adapts its class to its type and rebuilds the page
 * list from getVisiblePages. The Edit action reloads the gallery, offline copy first, and then
 * enables fields and swaps the toolbar. Save and Publish write an offline reference, optionally
 * publish it, and clear the dirty state. All methods share the gallery, edit, dirty and form
 * fields.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.exception.IxdeDorExceptionUtil;
import com.ixdedor.client.publisher.utils.GalleryEditorHandler;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.support.ShipmentType;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.internal.WorkbenchWindow;

public class GalleryEditor extends CommonEditor<StandardGallery> {

	public static final int TYPE_EDIT_PROP = 3;

	public static final String ID = "com.ixdedor.client.editors.GalleryEditor";

	@Inject
	MDirtyable dirtyable;

	@Inject
	MPart part;

	@Inject
	@Named("activeShell")
	Shell shell;

	private ScrolledPageBook book;

	private StandardGallery gallery;
	/**
	 * All seven pages are built once here and registered in the book in createPartControl;
	 * getVisiblePages only picks which of them get a link and receive input.
	 */
	private GallerySettingPage gallerySettings = new GallerySettingPage(this);
	private GalleryFulfillmentSettingsPage galleryFulfillment = new GalleryFulfillmentSettingsPage(this);
	private GalleryImagesPage galleryImages = new GalleryImagesPage(this);
	private GallerySubjectPage gallerySubjects = new GallerySubjectPage(this);
	private GalleryYearbookPage galleryYearbook = new GalleryYearbookPage(this);
	private GalleryDiscountsPage galleryDiscounts = new GalleryDiscountsPage(this);
	private GalleryPickupAddressPage galleryPickupAddress = new GalleryPickupAddressPage(this);
	private Composite pageListContainer;

	private FormToolkit toolkit;
	private Form form;
	/**
	 * Local mirror of the part's dirty state, returned by isDirty.
	 */
	private boolean dirty;
	/**
	 * True only while in edit mode; set solely by togglePagesStateAndMessage and read by init to
	 * ignore new input while editing.
	 */
	private boolean edit;

	@PostConstruct
	public void createPartControl(IEclipseContext context, IWorkbenchWindow window, Composite parent) {
		// The body is laid out in three columns: page link list, vertical separator, then the page
		// book.
		toolkit = new FormToolkit(parent.getDisplay());

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createForm(main);
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(0, LayoutConstants.getSpacing().y)
				.applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		GridLayoutFactory.fillDefaults().applyTo(form);

		// The toolbar starts with the Edit action only; updateToolbar later swaps it for Cancel,
		// Save and Publish.
		ActionContributionItem item = new ActionContributionItem(editAction);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		form.getToolBarManager().add(item);
		form.updateToolBar();

		pageListContainer = toolkit.createComposite(form.getBody(), SWT.NONE);
		// The 120-pixel width hint keeps the link column narrow while the page book on the right
		// takes the remaining space.
		GridDataFactory.fillDefaults().grab(false, true).hint(120, SWT.DEFAULT).applyTo(pageListContainer);
		GridLayoutFactory.swtDefaults().spacing(10, 10).applyTo(pageListContainer);

		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolkit.createSeparator(form.getBody(), SWT.VERTICAL));

		final Composite right = toolkit.createComposite(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(right);
		GridLayoutFactory.fillDefaults().applyTo(right);

		book = toolkit.createPageBook(right, SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(book);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(book.getContainer());

		// Each page creates its control inside the book container and is registered under the page
		// object itself, so book.showPage(page) in the link listener can find it.
		Control settingsControl = gallerySettings.createPage(toolkit, book.getContainer());
		book.registerPage(gallerySettings, settingsControl);

		Control fulfillmentControl = galleryFulfillment.createPage(toolkit, book.getContainer());
		book.registerPage(galleryFulfillment, fulfillmentControl);

		Control galleryImagesControl = galleryImages.createPage(toolkit, book.getContainer());
		book.registerPage(galleryImages, galleryImagesControl);

		Control gallerySubjectControl = gallerySubjects.createPage(toolkit, book.getContainer());
		book.registerPage(gallerySubjects, gallerySubjectControl);

		Control galleryYearbookControl = galleryYearbook.createPage(toolkit, book.getContainer());
		book.registerPage(galleryYearbook, galleryYearbookControl);

		Control galleryDiscountControl = galleryDiscounts.createPage(toolkit, book.getContainer());
		book.registerPage(galleryDiscounts, galleryDiscountControl);

		Control galleryPickupAddressControl = galleryPickupAddress.createPage(toolkit, book.getContainer());
		book.registerPage(galleryPickupAddress, galleryPickupAddressControl);

		// Status Line
		IStatusLineManager statusLine = ((WorkbenchWindow) window).getStatusLineManager();
		// The window is cast to the internal WorkbenchWindow class to reach its status line
		// manager.
		PublisherUIUtils.setLabStatusMessage(statusLine);
	}

	/**
	 * Initialize gallery properties. Ignored while the editor is in edit mode.
	 * 
	 * @param gallery - gallery to edit
	 */
	@Override
	public void init(StandardGallery gallery) {
		if (edit)
			return;

		internalInit(gallery);
	}

	/**
	 * Applies a gallery without the edit-mode guard, so executeEdit can push a freshly loaded
	 * gallery while editing. For a gallery whose ID is below 1 it starts edit mode at once through
	 * the Edit action, which uses no progress dialog for such galleries.
	 */
	private void internalInit(StandardGallery gallery) {
		this.gallery = gallery;
		if (gallery != null) {
			form.setText(gallery.getTitle());
			part.setLabel(gallery.getTitle());
		}

		// Replaces the gallery with a SubjectGallery or StandardGallery if its type does not
		// match, then refreshes the pages; when the class changes, changeGalleryType calls back
		// into this method, and the second pass finds the types equal and only refreshes.
		changeGalleryType(gallery.getGalleryType());

		form.addMessageHyperlinkListener(new IHyperlinkListener() {
			public void linkExited(HyperlinkEvent e) {
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
			}
		});

		if (this.gallery.getID() < 1)
			editAction.run();
	}

	/**
	 * Rebuilds the left-hand link column: previous links are disposed first so repeated calls do
	 * not stack duplicates, then one link is added per page, in list order.
	 */
	private void createPageList(List<? extends IEditorPage> pages) {
		// dispose old controls
		for (Control c : pageListContainer.getChildren())
			c.dispose();

		for (final IEditorPage page : pages) {
			Image image = page.getPageImage();
			Hyperlink link = null;
			// Pages with an image get an image hyperlink carrying both icon and name; the rest get
			// a text-only link.
			if (image != null) {
				link = toolkit.createImageHyperlink(pageListContainer, SWT.CENTER | SWT.WRAP);
				((ImageHyperlink) link).setImage(image);
				link.setText(page.getPageName());
			} else
				link = toolkit.createHyperlink(pageListContainer, page.getPageName(), SWT.WRAP);

			link.setUnderlined(false);
			GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(link);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					page.setFocus();
					// Focus is given to the page before the book shows it.
					book.showPage(page);
				}
			});
		}
		pageListContainer.layout();
	}

	/**
	 * Get visible pages.
	 * 
	 * @return - visible pages
	 */
	public List<? extends IEditorPage> getVisiblePages() {
		// With no gallery, only the settings page is offered; the same applies to any type other
		// than STANDARD and SUBJECT.
		if (gallery == null)
			return Collections.singletonList(gallerySettings);

		if (gallery.getGalleryType() == GalleryType.STANDARD) {
			List<IEditorPage> r = new ArrayList<IEditorPage>();
			r.add(gallerySettings);
			// Order for a standard gallery is settings, optional pickup address, fulfillment,
			// images, discounts; subject galleries add subjects and, when the yearbook selection
			// count is above zero, yearbook before discounts.
			if(addPickupPage())
				r.add(galleryPickupAddress);
			r.add(galleryFulfillment);
			r.add(galleryImages);
			r.add(galleryDiscounts);
			return r;
		}

		if (gallery.getGalleryType() == GalleryType.SUBJECT) {
			List<IEditorPage> r = new ArrayList<IEditorPage>();
			r.add(gallerySettings);
			if(addPickupPage())
				r.add(galleryPickupAddress);
			r.add(galleryFulfillment);
			r.add(galleryImages);
			r.add(gallerySubjects);
			if(((SubjectGallery)gallery).getNumYearbookSelection() > 0)
				r.add(galleryYearbook);
			r.add(galleryDiscounts);
			return r;
		}
		return Collections.singletonList(gallerySettings);
	}

	/**
	 * Decides whether the pickup address page is shown. The gallery's own config, found by its
	 * handle, is used first; if it has no handle, no config, or a null shipment type, the default
	 * config's shipment type is used. Example: own config CHOICE gives true; own config null
	 * shipment type and default PICKUP gives true; any other type gives false.
	 */
	private boolean addPickupPage() {
		GalleryConfig config = null;
		GalleryConfig customerConfig = GalleryConfigManager.getInstance().getDefaultGalleryConfig();
		if (gallery.getGalleryConfigHandle() != null)
			config = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigHandle());
		
		ShipmentType shipmentType = null;
		if(config != null)
			shipmentType = config.getShipmentType();
		if(shipmentType == null)
			shipmentType = customerConfig.getShipmentType();
		
		if(shipmentType != null && (shipmentType == ShipmentType.PICKUP || shipmentType == ShipmentType.CHOICE)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adjust current gallery and pages based on gallery type.
	 * 
	 * @param type - new gallery type
	 */
	public void changeGalleryType(GalleryType type) {
		// Clears all form messages on every call, even when the type is unchanged.
		form.getMessageManager().removeAllMessages();
		if (gallery.getGalleryType() != type) {
			// A type change needs a different gallery class, so a new object is created and the
			// listed fields, including the ID, are copied over; fields not listed here are not
			// carried across.
			StandardGallery newGallery = null;
			if (type == GalleryType.SUBJECT) {
				newGallery = new SubjectGallery();
			} else {
				newGallery = new StandardGallery();
			}
			newGallery.setTitle(gallery.getTitle());
			newGallery.setJobType(gallery.getJobType());
			newGallery.setKeyword(gallery.getKeyword());
			newGallery.setPassword(gallery.getPassword());
			newGallery.setReference(gallery.getReference());
			newGallery.setCustomDataSpecHandle(gallery.getCustomDataSpecHandle());
			newGallery.setPriceSheetHandle(gallery.getPriceSheetHandle());
			newGallery.setGalleryConfigHandle(gallery.getGalleryConfigHandle());
			newGallery.setMarketingCampaignHandle(gallery.getMarketingCampaignHandle());
			newGallery.setEventDate(gallery.getEventDate());
			newGallery.setExpirationDate(gallery.getExpirationDate());
			newGallery.setHidden(gallery.isHidden());
			newGallery.setPreOrder(gallery.isPreOrder());
			newGallery.setGreenScreen(gallery.isGreenScreen());
			newGallery.setWelcomeImage(gallery.getWelcomeImage());
			newGallery.setWelcomeMessage(gallery.getWelcomeMessage());
			newGallery.setStatus(gallery.getStatus());
			newGallery.setImageSize(gallery.getImageSize());
			newGallery.setOrderHoldDate(gallery.getOrderHoldDate());
			newGallery.setCombineOrders(gallery.isCombineOrders());
			newGallery.setStartShipDate(gallery.getStartShipDate());
			newGallery.setRetakeDate(gallery.getRetakeDate());
			newGallery.setOrderHoldDays(gallery.getOrderHoldDays());
			newGallery.setAddress(gallery.getAddress());
			newGallery.setID(gallery.getID());
			gallery = newGallery;

			internalInit(gallery);
		}
		togglePages();
	}

	/**
	 * Refresh the visible pages for the current gallery.
	 */
	public void togglePages() {
		// Each visible page gets the current gallery. Fields are enabled when the gallery is
		// unsaved or the editor is in edit mode: ID 42 outside edit mode gives disabled, ID 0
		// gives enabled.
		List<? extends IEditorPage> pages = getVisiblePages();
		for (IEditorPage page : pages) {
			page.setInput(gallery);
			page.enableFields((gallery.getID() > 0 ? false : true) || edit);
		}

		// gallery was just created, fill in the pages with default data
		if (gallery.getID() < 1)
			for (IEditorPage page : pages) {
				page.loadDefaults();
			}

		createPageList(pages);
	}

	/**
	 * Handles title changes (1) and dirty status (2).
	 * 
	 * @param property - property to evaluate
	 */
	public void fireProperty(int property) {
		// The title property refreshes both the form heading and the part tab label from the
		// gallery.
		if (property == TITLE_EDIT_PROP) {
			form.setText(gallery.getTitle());
			part.setLabel(gallery.getTitle());
		} else if (property == DIRTY_PROP) {
			// Only marks dirty; the flag is cleared by save or a confirmed cancel.
			dirty = true;
			dirtyable.setDirty(true);
		}
	}

	public Form getForm() {
		return form;
	}

	public boolean isDirty() {
		return dirty;
	}

	@Focus
	public void setFocus() {
		// Shows the settings page when no page is shown yet; the settings page field is set at
		// construction, so that second check always holds.
		if (book.getCurrentPage() == null && gallerySettings != null)
			book.showPage(gallerySettings);
	}

	/**
	 * Runs each visible page's own validation, then enables Save and Publish only when
	 * disablePresist reports false.
	 */
	public void validate() {
		List<? extends IEditorPage> vp = getVisiblePages();
		for (IEditorPage page : vp) {
			page.validate();
		}

		boolean disablePresist = disablePresist();
		saveAction.setEnabled(!disablePresist);
		publishAction.setEnabled(!disablePresist);
	}

	/**
	 * Manage toolbar buttons
	 * 
	 * @param editMode - if true, displays cancel, save and publish buttons. Otherwise, edit button
	 */
	public void updateToolbar(boolean editMode) {
		// All items are removed first so the two toolbar layouts never mix.
		form.getToolBarManager().removeAll();
		if (editMode) {
			ActionContributionItem cancel = new ActionContributionItem(cancelAction);
			cancel.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(cancel);

			ActionContributionItem save = new ActionContributionItem(saveAction);
			save.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(save);

			ActionContributionItem publish = new ActionContributionItem(publishAction);
			publish.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(publish);

		} else {
			ActionContributionItem edit = new ActionContributionItem(editAction);
			edit.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(edit);
		}
		form.updateToolBar();
	}

	@Persist
	public void save() {
		// Bound to the workbench persist hook; it saves without publishing.
		save(false);
	}

	/**
	 * Save gallery data offline, and publish it if requested.
	 */
	public void save(boolean publish) {
		// reset state and message before showing it to the user
		togglePagesStateAndMessage(false);

		// save default values first
		if (gallery.getID() < 1)
			for (IEditorPage page : getVisiblePages())
				page.saveDefaults();

		// An offline reference is always created, and publishing reuses that same reference with
		// ACTIVE status.
		OfflineGalleryReference offlineGallery = new OfflineGalleryReference(gallery);
		GalleryManager.getInstance().createOfflineGallery(offlineGallery);
		if (publish)
			GalleryManager.getInstance().publishGallery(offlineGallery, GalleryStatus.ACTIVE);

		// Dirty state is cleared after the write calls return.
		dirty = false;
		dirtyable.setDirty(false);
	}
	

	/**
	 * Refresh gallery form both online and offline.
	 * @param progressMessage - progress message to show
	 * @param edit - editing indicator
	 */
	protected void fetchGalleryAndUpdate(final String progressMessage, final boolean edit) {
		try {
			// Unsaved galleries have nothing to load, so executeEdit runs directly with a
			// NullProgressMonitor; otherwise a progress dialog runs it on the UI thread (fork
			// false) without a cancel button (cancelable false).
			if (gallery.getID() < 1) {
				executeEdit(progressMessage, edit, new NullProgressMonitor());
			} else {
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
				dialog.run(false, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						executeEdit(progressMessage, edit, monitor);
					}
				});
			}
		} catch (InvocationTargetException e) {
			// Failures from the runnable are only printed, so the editor stays in its previous
			// mode.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the edit flag, enables or disables the fields of every visible page and switches the
	 * toolbar between Edit and Cancel/Save/Publish.
	 */
	private void togglePagesStateAndMessage(boolean edit) {
		this.edit = edit;
		List<? extends IEditorPage> vp = getVisiblePages();
		for (IEditorPage page : vp)
			page.enableFields(edit);

		// manage toolbar appearance
		updateToolbar(edit);

		// after fetch, make sure to remove pages error messages
		if (!edit) {
			// Leaving edit mode drops page error messages so stale validation errors are not shown
			// in view mode.
			form.getMessageManager().removeAllMessages();
		} else {
			// In edit mode, save and publish start enabled for a gallery whose ID is above 0, and
			// validate() may then disable them. Otherwise both stay disabled until the next
			// validate() call.
			if(edit && gallery.getID() > 0) {
				saveAction.setEnabled(true);
				publishAction.setEnabled(true);
				validate();
			}else {
				saveAction.setEnabled(false);
				publishAction.setEnabled(false);
			}
		}
		
	}
	
	/**
	 * Switch gallery state between edit and view style.
	 * @param progressMessage
	 * @param edit
	 * @param monitor
	 */
	protected void executeEdit(String progressMessage,boolean edit , IProgressMonitor monitor) {
		// The task has 10 units. A saved gallery reports 2 after the offline lookup, 2 after any
		// online load, 2 after reinit and 2 at the end, totalling 8; an unsaved gallery reports
		// only the final 2 before done.
		monitor.beginTask(progressMessage, 10);

		StandardGallery fetchedGallery = null;
		if (gallery.getID() > 0) {
			try {
				OfflineGalleryReference offlineGallery = GalleryManager.getInstance().loadOfflineGallery(
						gallery.getID());
				monitor.worked(2);

				// The offline copy wins; the online gallery is loaded only when no offline gallery
				// or no gallery in it exists.
				if (offlineGallery != null)
					fetchedGallery = offlineGallery.getGallery();

				if (fetchedGallery == null) {
					fetchedGallery = GalleryManager.getInstance().loadOnlineGallery(gallery.getID());
					// Only a gallery freshly loaded online is set to DRAFT_ACTIVE, and only when
					// entering edit mode; an offline copy keeps its status.
					if (edit)
						// reset status to draft before editing
						fetchedGallery.setStatus(GalleryStatus.DRAFT_ACTIVE);
				}
				monitor.worked(2);
			} catch (DataLoadException ex) {
				// A load failure is passed to the shared handler, and the editor still switches
				// mode below with the gallery it already had.
				IxdeDorExceptionUtil.handleException(ex);
			}

			// internalInit is used rather than init so the reloaded gallery is applied even while
			// in edit mode.
			if (fetchedGallery != null)
				internalInit(fetchedGallery);
			monitor.worked(2);
		}

		// reset state and message before showing it to the user
		togglePagesStateAndMessage(edit);

		monitor.worked(2);
		monitor.done();
	}

	private Action editAction = new Action("Edit", CommonClientUI.getDefault().getImageDescriptor(
			"icons/nav/nav_edit.png")) {
		@Override
		public void run() {
			// Edit reloads the gallery before enabling fields, so editing starts from the stored
			// copy.
			fetchGalleryAndUpdate("Editing Gallery...", true);
		}
	};

	private Action cancelAction = new Action("Cancel", CommonClientUI.getDefault().getImageDescriptor(
			"icons/nav/nav_cancel.png")) {
		@Override
		public void run() {
			boolean answer = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Cancel Editing",
					"Discard the changes made to this gallery?");
			if (answer) {
				// if gallery was never saved, close the tab
				if (gallery.getID() <= 0) {
					GalleryEditorHandler.getInstance().close(part);
				} else {
					// Reloads the stored gallery in view mode, dropping unsaved edits, then clears
					// both dirty flags.
					fetchGalleryAndUpdate("Cancelling...", false);

					dirty = false;
					dirtyable.setDirty(false);
				}
			}
		}
	};

	private Action publishAction = new Action("Publish", CommonClientUI.getDefault().getImageDescriptor(
			"icons/nav/nav_publish.png")) {
		@Override
		public void run() {
			// Saves with publishing, then closes the editor tab.
			save(true);
			updateToolbar(false);
			GalleryEditorHandler.getInstance().close(part);
		}
	};

	private Action saveAction = new Action("Save", CommonClientUI.getDefault().getImageDescriptor(
			"icons/nav/nav_save.png")) {
		@Override
		public void run() {
			// Saves without publishing, so the editor stays open in view mode.
			save();
			updateToolbar(false);
		}
	};

	@Override
	public boolean containsError() {
		// Reports an error under the same condition that disables Save and Publish in validate.
		return disablePresist();
	}

}
