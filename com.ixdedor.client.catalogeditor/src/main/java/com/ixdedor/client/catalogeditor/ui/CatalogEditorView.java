/*
 * Shows one catalog in an Eclipse form editor. createPartControl builds a scrolled form, a
 * validator tied to the form's message manager, and the master/details tree block. init must
 * follow before any other call, because it loads a catalog reference into the block and picks view
 * or edit mode. togglePagesAndToolbar rebuilds the toolbar for that mode: Cancel, Publish and
 * optionally Save when editing, or Edit and optionally Refresh when viewing. A local dirty flag,
 * mirrored into the injected MDirtyable, gates save. save stores the catalog locally and, for
 * Publish, uploads it in a background job whose result is handled on the UI thread. Edit, Cancel
 * and Refresh all reload the catalog through fetchCatalogAndUpdate. Save and Publish stay enabled
 * only while the form holds no error message.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.CatalogEditorHandler;
import com.ixdedor.client.catalogeditor.LocalCatalogsManager;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.IEditorRefreshableContainer;
import com.ixdedor.client.catalogeditor.jobs.CatalogPublishJob;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogReference;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.data.catalog.CatalogLoadStatus;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.jobs.SingleJobSchedulingRule;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.support.StatusException;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class CatalogEditorView extends CommonEditor<CatalogReference>
		implements IEditorRefreshableContainer {

	public static final String CATALOG_EDITOR_ID = "com.ixdedor.client.catalogeditor.catalogeditor";

	private FormToolkit toolkit;
	private CatalogReference catalogReference;
	private ScrolledForm form;
	private ManagedForm managedForm;
	private CatalogTreeMasterDetailsBlock block;
	/**
	 * Set by fireProperty(DIRTY_PROP); cleared after a successful local save or a cancel. While it
	 * is false, save returns without doing anything.
	 */
	boolean dirty = false;

	@Inject
	protected MDirtyable dirtyable;

	@Inject
	protected MPart part;

	@Inject
	@Named(org.eclipse.e4.ui.services.IServiceConstants.ACTIVE_SHELL)
	protected Shell shell;

	/**
	 * Created in createPartControl; validate and validate(Object) need it to exist.
	 */
	private CatalogValidator validator = null;

	@PostConstruct
	public void createPartControl(IEclipseContext context,
			IWorkbenchWindow workbench,
			org.eclipse.swt.widgets.Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		form = toolkit.createScrolledForm(parent);
		// A single stop at 100 percent, drawn vertically, runs from the gradient end colour at the
		// top to the start colour at the bottom.
		form.getForm().setTextBackground(new Color[] { top, bot },
				new int[] { 100 }, true);

		// The validator writes into the form's message manager, and toggleSaveAndPublish later
		// scans those messages for errors.
		validator = new CatalogValidator(form.getMessageManager());
		managedForm = new ManagedForm(toolkit, form);

		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());

		// Registers this editor as the managed form's container object, where the form's parts can
		// reach it.
		managedForm.setContainer(this);

		// hang our sections on a client composite for now
		Composite main = toolkit.createComposite(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(main);

		// The block shares this validator, so checks run from the block report to the same form
		// messages.
		block = new CatalogTreeMasterDetailsBlock(validator);
		block.createContent(managedForm, main);

	}

	/**
	 * Switch contents of pages and the toolbar actions.
	 * 
	 * @param editMode
	 */
	public void togglePagesAndToolbar(boolean editMode) {

		// The toolbar is emptied first, so switching modes never leaves actions from both modes in
		// place.
		form.getToolBarManager().removeAll();

		if (editMode) {
			ActionContributionItem cancel = new ActionContributionItem(
					cancelAction);
			cancel.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(cancel);

			ActionContributionItem publish = new ActionContributionItem(
					publishAction);
			publish.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(publish);

			// Subclasses can return false from supportsLocalSaves to leave Save off the edit
			// toolbar.
			if (this.supportsLocalSaves()) {
				ActionContributionItem save = new ActionContributionItem(
						saveAction);
				save.setMode(ActionContributionItem.MODE_FORCE_TEXT);
				form.getToolBarManager().add(save);
			}

		} else {
			ActionContributionItem edit = new ActionContributionItem(
					editAction);
			edit.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			form.getToolBarManager().add(edit);

			// Subclasses can return false from supportsRefreshAction to leave Refresh off the view
			// toolbar.
			if (this.supportsRefreshAction()) {
				ActionContributionItem refresh = new ActionContributionItem(
						refreshAction);
				refresh.setMode(ActionContributionItem.MODE_FORCE_TEXT);
				form.getToolBarManager().add(refresh);
			}
		}
		// The block changes mode before the relayout below, so one layout pass covers both the
		// toolbar and the block.
		block.toggleEditMode(editMode);

		// The manager update, updateToolBar and a recursive layout are needed for the new buttons
		// to appear and be sized.
		form.getToolBarManager().update(false);
		form.updateToolBar();
		form.getForm().layout(true, true);

	}

	@Override
	public void init(CatalogReference catalogRef) {

		// The reference is stored even when it or its catalog is null; in that case the label,
		// block and toolbar are left as they were.
		catalogReference = catalogRef;
		if (catalogRef != null && catalogRef.getCatalog() != null) {

			part.setLabel(catalogRef.getCatalog().getName());
			form.getForm().setText(catalogRef.getCatalog().getName());

			try {
				block.init(IQSessionManager.getInstance()
						.getServerDataProvider(), catalogRef.getCatalog());
			} catch (StatusException e) {
				// A StatusException from the session is only printed; the mode is still chosen
				// below.
				e.printStackTrace();
			}

			// Open non-created or local catalogs in edit mode.
			boolean autoEdit = catalogRef.getCatalog().getID() == 0
					|| catalogRef.getLocalCatalogID() != null;
			this.togglePagesAndToolbar(autoEdit);
			// Marking the editor dirty right away means Save and Publish work at once, without the
			// user first changing anything.
			if (autoEdit)
				this.fireProperty(DIRTY_PROP);
		}

	}

	@Focus
	public void setFocus() {
		// Nothing here to call setFocus on
	}

	@Persist
	public void save() {
		// The platform's persist hook saves locally only and never publishes; progress goes to a
		// monitor that reports nowhere.
		save(new NullProgressMonitor(), false);
	}

	/**
	 * Saves the catalog locally and, if requested, publishes it.
	 * 
	 * @param progressMonitor
	 * @param publish
	 */
	public void save(IProgressMonitor progressMonitor, boolean publish) {

		if (dirty == false)
			return;

		// commit(true) pushes pending edits from the form's parts into the model before it is
		// written.
		managedForm.commit(true);

		try {

			// View mode
			this.togglePagesAndToolbar(false);

			// The local save returns a new reference, which init then adopts. If that reference
			// has a local ID, init switches back to edit mode and marks the editor dirty; the
			// dirty mark is cleared at the end of this method.
			final CatalogReference newRef = LocalCatalogsManager.getInstance()
					.save(catalogReference);

			if (shouldUpdateEditorHandle())
				CatalogEditorHandler.getInstance().update(newRef, part);
			init(newRef);

			// ==============================================================
			// If the lab chose to 'Publish', upload the catalog.
			// ==============================================================
			if (publish) {

				// Edit is disabled during the upload and is only re-enabled in the publisher
				// success branch below.
				editAction.setEnabled(false);

				final Catalog catalog = newRef.getCatalog();

				// The catalog is attached to the current session's service before it is uploaded.
				catalog.setParentHandle(IQSessionManager.getInstance()
						.getService().getItemHandle());

				// Publish in a background job so it doesn't block the UI.
				final CatalogPublishJob publishJob = new CatalogPublishJob(
						catalog);
				publishJob.setRule(new SingleJobSchedulingRule());
				// A user job, so the platform shows its progress to the user.
				publishJob.setUser(true);
				publishJob.addJobChangeListener(new JobChangeAdapter() {

					@Override
					public void done(final IJobChangeEvent event) {

						// done runs on a job thread; syncExec moves the handling onto the UI
						// thread, where widgets and the editor handler are touched. A result that
						// is not OK changes nothing.
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {

								if (event.getResult().isOK()) {

									// catalogReference is read when the job finishes, when it
									// holds the reference that init set after the local save.
									LocalCatalogsManager
											.removeLocalCopy(catalogReference
													.getLocalCatalogID());

									// Lab managers are finished. Close the
									// editor.
									if (CatalogEditorFeatures.getInstance()
											.getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.LABMANAGER)
										CatalogEditorHandler.getInstance()
												.close(part);
									// Publishers are not finished. Show the
									// published catalog in 'viewing' mode.
									else {
										// The publisher's view is rebuilt from the catalog the job
										// returns. Because the new reference has no local ID, init
										// opens it in view mode unless its ID is 0.
										Catalog catalog = publishJob
												.getUpdatedCatalog();

										CatalogReference catalogRef = new CatalogReference();
										catalogRef.setCatalog(catalog);

										// Return to 'viewing' mode with newly
										// published
										// catalog data.
										if (shouldUpdateEditorHandle())
											CatalogEditorHandler.getInstance()
													.update(catalogRef,
															CatalogEditorView.this.part);
										init(catalogRef);
										editAction.setEnabled(true);
										publishPerformed(catalogRef);
									}
								}
							}
						});
					}
				});

				publishJob.schedule();
			}

		} catch (StatusException e1) {
			// On failure the editor returns to edit mode, and the early return keeps the dirty
			// flag set.
			e1.printStackTrace();
			// Stay in edit mode and keep the dirty state so the edits are not lost.
			this.togglePagesAndToolbar(true);
			return;
		}

		// Clear the dirty flag.
		dirty = false;
		// This is reached after every successful local save, whether or not a publish was
		// scheduled; the upload's outcome does not affect the dirty state.
		dirtyable.setDirty(false);

	}

	/**
	 * Returns whether the editor handler should be updated with the new
	 * catalog reference.
	 * 
	 * @return
	 */
	protected boolean shouldUpdateEditorHandle() {
		// Subclasses can return false so that save does not pass new references to the editor
		// handler.
		return true;
	}

	protected void publishPerformed(CatalogReference publishedReference) {
		// Clear Catalog Cache to avoid stale data.
		CatalogItemCache.getInstance().clearCache();
		// Clear the catalog context loader cache.
		ServerDataProvider.getContextLoader(CommonURLProvider.URL_CATALOG_BASE)
				.clearCache();
	}

	/**
	 * Update the title (TITLE_EDIT_PROP) or mark the form as dirty (DIRTY_PROP).
	 */
	public void fireProperty(int propId) {

		// A title update reads catalogReference, so init must already have set one with a catalog.
		if (propId == TITLE_EDIT_PROP) {
			form.setText(catalogReference.getCatalog().getName());
			part.setLabel(catalogReference.getCatalog().getName());
		} else if (propId == DIRTY_PROP) {
			dirty = true;
			dirtyable.setDirty(true);
		}
	}

	@Override
	public void refresh(Object obj) {
		block.refresh(obj);
	}

	public CatalogTreeMasterDetailsBlock getBlock() {
		return block;
	}

	public void setBlock(CatalogTreeMasterDetailsBlock block) {
		this.block = block;
	}

	public void fetchCatalogAndUpdate(final String progressMessage,
			final boolean edit) {
		// Fetch and update the current catalog
		try {

			// Display.getCurrent() is non-null only on the UI thread, so this method must be
			// called from it.
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display
					.getCurrent().getActiveShell());
			// With fork false and cancelable false, the work runs on the UI thread without a
			// cancel button. That is what allows the init, toolbar and dialog calls inside it.
			dialog.run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// Ten units are declared but only 2 + 2 are reported; done() then completes
					// the bar.
					monitor.beginTask(progressMessage, 10);

					CatalogReference catalogRef = null;
					try {
						// A local catalog is refreshed through the local catalogs manager, and a
						// server catalog is loaded whole by its ID. A null or failed load status,
						// or a StatusException, leaves catalogRef null.
						if (LocalCatalogsManager
								.isLocalCatalog(catalogReference)) {
							catalogRef = LocalCatalogsManager
									.getInstance()
									.refreshCatalogReference(
											IQSessionManager.getInstance()
													.getService(),
											catalogReference);
						} else {
							CatalogLoadStatus status = CatalogManager
									.getInstance()
									.loadEntireCatalogAsync(
											IQSessionManager.getInstance()
													.getService(),
											catalogReference.getCatalog()
													.getID());
							if (status != null && status.isOK()) {
								catalogRef = new CatalogReference();
								catalogRef.setCatalog(status.getCatalog());
							}
						}
					} catch (StatusException e) {
						e.printStackTrace();
					}

					monitor.worked(2);

					// update the Catalog View and sections
					if (catalogRef != null) {
						init(catalogRef);
						// The mode passed in overrides the one init chose. For example, Cancel
						// passes false, so even a local catalog ends up in view mode.
						togglePagesAndToolbar(edit);
					} else {
						MessageDialog.openError(shell, "Error",
								"Error loading catalog");
					}
					monitor.worked(2);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	protected boolean supportsLocalSaves() {
		return true;
	}

	protected boolean supportsRefreshAction() {
		return true;
	}

	public void validate() {
		// Old messages are dropped before the whole catalog is revalidated, so only current
		// problems remain.
		form.getMessageManager().removeAllMessages();
		Catalog inventory = catalogReference.getCatalog();
		validator.validate(inventory);
		this.block.refresh(inventory);
		toggleSaveAndPublish();
	}

	/**
	 * Specifies an item to validate and refresh data for.
	 * 
	 * @param o
	 *            Item which needs to be refreshed.
	 */
	public void validate(Object o) {
		if (o instanceof Catalog)
			// A catalog is validated as a whole.
			validate();
		else if (o instanceof ProductGroup) {
			validator.validate((ProductGroup) o);
			this.block.refresh(o);
		} else if (o instanceof Product) {
			validator.validate((Product) o);
			this.block.refresh(o);
		} else if (o instanceof Node) {
			validator.validateNode((Node) o);
			this.block.refresh(o);
		}
		// Save and Publish are re-evaluated after every call, even for types not handled above.
		toggleSaveAndPublish();
	}

	public Form getForm() {
		return form.getForm();
	}

	private void toggleSaveAndPublish() {
		// The first message of ERROR type disables both Save and Publish; warnings and
		// informational messages leave them enabled.
		boolean disablePresist = false;
		IMessage[] messages = form.getForm().getChildrenMessages();
		if (messages != null) {
			for (IMessage m : messages) {
				if (m.getMessageType() == IMessageProvider.ERROR) {
					disablePresist = true;
					break;
				}
			}
		}
		saveAction.setEnabled(!disablePresist);
		publishAction.setEnabled(!disablePresist);
	}

	/**
	 * Shown only in view mode; it reloads the catalog and enters edit mode.
	 */
	private Action editAction = new Action("Edit", CommonClientUI.getDefault()
			.getImageDescriptor("icons/nav/nav_edit.png")) {
		@Override
		public void run() {
			fetchCatalogAndUpdate("Editing Catalog...", true);
		}
	};

	private Action saveAction = new Action("Save", CommonClientUI.getDefault()
			.getImageDescriptor("icons/nav/nav_save.png")) {
		@Override
		public void run() {
			save(new NullProgressMonitor(), false);
		}
	};

	private Action publishAction = new Action("Publish",
			CommonClientUI.getDefault().getImageDescriptor(
					"icons/nav/nav_publish.png")) {
		@Override
		public void run() {
			save(new NullProgressMonitor(), true);
		}
	};

	private Action cancelAction = new Action("Cancel",
			CommonClientUI.getDefault().getImageDescriptor(
					"icons/nav/nav_cancel.png")) {
		@Override
		public void run() {
			// If the user selected cancel with an unsaved catalog, just close
			// the handle.
			if (catalogReference.getCatalog().getID() <= 0
					&& CatalogEditorFeatures.getInstance().getFeatures()
							.getClientType() == ICatalogEditorFeatures.ClientType.LABMANAGER)
				CatalogEditorHandler.getInstance().close(part);
			// If users select cancel with an unsaved published or downloaded
			// catalog, we should undo edits and refresh.
			else {
				fetchCatalogAndUpdate("Cancelling...", false);

				// Clear the dirty state to avoid multiple prompts when
				// closing the current catalog editor.
				dirty = false;
				dirtyable.setDirty(false);
				form.getMessageManager().removeAllMessages();

			}
		}
	};

	private Action refreshAction = new Action("Refresh",
			CommonClientUI.getDefault().getImageDescriptor(
					"icons/nav/nav_refresh.png")) {
		@Override
		public void run() {
			// Shown only in view mode; the reload keeps the editor in view mode.
			fetchCatalogAndUpdate(MessageFormat.format("Loading {0}...",
					catalogReference.getCatalog().getName()), false);
		}
	};
}
