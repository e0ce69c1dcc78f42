/*
 * Edits a single price sheet. createPartControl builds a scrolled form with name, reference and
 * job type fields above a master block, plus Save and Revert toolbar actions; init then loads a
 * sheet into these widgets. Field listeners write each edit straight into the held PriceSheet,
 * mark the editor dirty and revalidate, while the loading flag keeps init's own setText calls from
 * counting as edits. Saving commits the form and, when dirty, schedules a PublishPricesheetJob
 * whose result is reloaded through init on the UI thread; Revert refetches the sheet by ID from
 * PriceSheetManager. init depends on createPartControl having run, because it uses the toolbar,
 * managed form, block and text fields created there.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.publisher.jobs.PublishPricesheetJob;
import com.ixdedor.client.publisher.ui.IQCustomLabel;
import com.ixdedor.client.publisher.utils.PriceSheetEditorHandler;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.client.publisher.utils.server.PublisherCatalogManager;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.model.application.ui.MDirtyable;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchWindow;

public class PriceSheetEditorView extends CommonEditor<PriceSheet> {

    public static final String ID = "com.ixdedor.client.editors.PriceSheetEditorView";

    /**
     * The sheet under edit. Listeners change it in place, so it carries unsaved edits until a save
     * result or a revert replaces it through init.
     */
    private PriceSheet priceSheet = null;
    private PriceSheetValidator validator;

    /**
     * Local dirty flag, always copied onto dirtyable when set; isDirty reports true if either one
     * is set.
     */
    private boolean dirty = false;
    /**
     * True only while init fills the widgets. Every field listener returns early on it, so loading
     * a sheet neither marks the editor dirty nor writes the shown values back.
     */
    private boolean loading = false;

    private IToolBarManager toolBarManager;
    private IManagedForm managedForm;

    private PriceSheetEditorMasterBlock block;

    private Text tbName;
    private Text reference;
    private IQEnumComboViewer<JobType> jobType;

    @Inject
    MDirtyable dirtyable;

    @Inject
    MPart part;

    @Inject @Named(IServiceConstants.ACTIVE_SHELL)
    Shell shell;

    private ScrolledForm form;

    /**
     * Save and Revert start disabled. Save is enabled only through validate(), Revert while the
     * sheet has unsaved changes.
     */
    public PriceSheetEditorView() {
        // The action fields are initialized after super() returns and before the rest of this
        // body, so saveAction and revertAction already exist here.
        super();
        saveAction.setEnabled(false);
        revertAction.setEnabled(false);
    }

    @Override
    public void init(PriceSheet priceSheet) {
        this.priceSheet = priceSheet;

        // The toolbar is refreshed before the new sheet is shown, and then the form, the master
        // block, the part label and the title all switch to it.
        toolBarManager.update(true);
        managedForm.setInput(priceSheet);
        block.init(priceSheet);

        part.setLabel(priceSheet.getName());
        managedForm.getForm().setText(priceSheet.getName());

        // fill in the values from the price sheet
        loading = true;
        tbName.setText(priceSheet.getName());
        // A null reference is shown as an empty field, because SWT Text.setText rejects null.
        reference.setText(priceSheet.getReference() != null ? priceSheet.getReference() : "");
        jobType.setEnumSelection(priceSheet.getJobType());
        loading = false;
    }

    public PriceSheet getPriceSheet() {
        return priceSheet;
    }

    @PostConstruct
    public void createPartControl(IEclipseContext context, IWorkbenchWindow window, Composite parent) {
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());

        FormColors colors = toolkit.getColors();
        Color top = colors.getColor(IFormColors.H_GRADIENT_END);
        Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

        form = toolkit.createScrolledForm(parent);
        // The two header colors make a vertical gradient; the single percent value 100 places the
        // second color at the bottom edge.
        form.getForm().setTextBackground(new Color[]{top, bot}, new int[]{100}, true);

        // The validator writes its messages into the form's message manager, which validate()
        // clears before every run.
        validator = new PriceSheetValidator(form.getMessageManager());

        managedForm = new ManagedForm(toolkit, form);

        GridLayoutFactory.swtDefaults().applyTo(form.getBody());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
        managedForm.setContainer(this);

        // create main composite in scrolledform
        Composite main = toolkit.createComposite(form.getBody());
        GridLayoutFactory.swtDefaults().applyTo(main);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

        // price sheet info section
        Section secInfo = toolkit.createSection(main, Section.TITLE_BAR);
        secInfo.setText("Price Sheet");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(secInfo);

        // create composite for the section
        Composite nameComposite = toolkit.createComposite(secInfo);
        GridLayoutFactory.swtDefaults().numColumns(6).applyTo(nameComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameComposite);
        secInfo.setClient(nameComposite);

        new IQCustomLabel(nameComposite, "Name", toolkit, true);

        tbName = toolkit.createText(nameComposite, null);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(tbName);
        tbName.addModifyListener(nameModifyListener);

        // create reference text box
        toolkit.createLabel(nameComposite, "Reference");
        reference = toolkit.createText(nameComposite, null);
        // Width hint 200 with -1 keeping the default height; unlike the name field, reference does
        // not grab extra width.
        GridDataFactory.fillDefaults().hint(200, -1).applyTo(reference);
        reference.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (loading) return;
                // The trimmed text is stored, so "  A1 " is saved as "A1".
                priceSheet.setReference(reference.getText().trim());
                setDirty();
                validate();
            }
        });

        // create job type combo viewer
        toolkit.createLabel(nameComposite, "Job Type");
        jobType = new IQEnumComboViewer<JobType>(nameComposite, SWT.READ_ONLY | SWT.DROP_DOWN, JobType.class);
        GridDataFactory.fillDefaults().applyTo(jobType.getControl());
        jobType.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (loading) return;
                priceSheet.setJobType(jobType.getEnumSelection());
                setDirty();
                validate();
            }
        });

        // The block shares this editor's validator, so its messages appear in the same form
        // header. It is injected only after its content has been created.
        block = new PriceSheetEditorMasterBlock(validator);
        block.createContent(managedForm, main);
        ContextInjectionFactory.inject(block, context);

        ActionContributionItem ci = new ActionContributionItem(saveAction);
        // MODE_FORCE_TEXT shows the "Save" label beside the icon instead of the icon alone.
        ci.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        // add items to the toolbars
        toolBarManager = managedForm.getForm().getToolBarManager();
        toolBarManager.add(ci);

        ci = new ActionContributionItem(revertAction);
        ci.setMode(ActionContributionItem.MODE_FORCE_TEXT);

        toolBarManager.add(ci);
        toolBarManager.update(true);

        // The cast requires the injected window to be the workbench's internal WorkbenchWindow,
        // because that is where the status line manager is taken from.
        IStatusLineManager statusLineMgr = ((WorkbenchWindow)window).getStatusLineManager();
        PublisherUIUtils.setLabStatusMessage(statusLineMgr);
    }

    private Action saveAction = new Action("Save", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_save.png")) {
        @Override
        public void run() {
            doSave(new NullProgressMonitor());
        }
    };

    private Action revertAction = new Action("Revert", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_revert.png")) {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder()
                                        .append("Are you sure you'd like to revert all changes made to price sheet: '")
                                        .append(priceSheet.getName())
                                        .append("'?");

            // With QUESTION the dialog offers Yes and No, and open returns true only for Yes.
            boolean result = MessageDialog.open(MessageDialog.QUESTION,
                                    shell,
                                    "Revert Changes?",
                                    sb.toString(),
                                    SWT.SHEET);
            if(result) {
                PriceSheet ps = priceSheet;
                // A fresh copy is fetched by ID instead of undoing the in-place edits. If none is
                // found, nothing changes and the editor stays dirty.
                ps = PriceSheetManager.getInstance().getPriceSheet(ps.getID());
                if(ps != null) {
                    // setup the right info back on the page
                    init(ps);
                    dirty = false;
                    dirtyable.setDirty(false);
                    revertAction.setEnabled(false);
                }
            }
        }
    };

    private ModifyListener nameModifyListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
            if (loading) return;
            priceSheet.setName(tbName.getText().trim());
            // A name edit renames the part tab and the form title at once, before the sheet is
            // saved.
            part.setLabel(priceSheet.getName());
            managedForm.getForm().setText(priceSheet.getName());

            validate();
            setDirty();
        }
    };

    public void refresh(Object object) {
        block.refresh(object);
    }

    public void validate() {
        form.getMessageManager().removeAllMessages();

        // The validator refills the message manager for the current sheet. Save is then enabled
        // unless the inherited disablePresist check reports a problem.
        validator.validate(priceSheet);
        boolean disablePresist = disablePresist();
        saveAction.setEnabled(!disablePresist);

        // Forces the toolbar to repaint, so the new enabled state of Save becomes visible.
        toolBarManager.update(true);
        block.refresh();
    }

    public Form getForm() {
        return form.getForm();
    }

    @Focus
    public void setFocus() {
        tbName.setFocus();
    }

    @Persist
    public void doSave(IProgressMonitor monitor) {
        // commit(true) pushes pending edits from the form parts into the model before the dirty
        // check and the publish.
        managedForm.commit(true);
        if (isDirty()) {
            // An ID of 0 marks a sheet not yet stored. It is captured before scheduling, because
            // the done handler's init replaces priceSheet with the job's result.
            final boolean newPs = priceSheet.getID() == 0l;
            final PublishPricesheetJob job = new PublishPricesheetJob(priceSheet);
            job.addJobChangeListener(new JobChangeAdapter() {

                @Override
                public void done(IJobChangeEvent event) {
                    // done runs on the job's thread, so widget work is moved to the UI thread and
                    // waits there.
                    Display.getDefault().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            // A failed save keeps the edits in the editor and leaves it dirty.
                            if (job.getResultData() == null) {
                                setDirty();
                                return;
                            }
                            // Loading the server's copy brings in values the server set, such as a
                            // new ID, without marking the editor dirty.
                            init(job.getResultData());
                            PriceSheetManager.getInstance().refresh();
                            if (newPs)
                                PriceSheetEditorHandler.getInstance().update(priceSheet, part);
                        }
                    });
                }
            });
            job.schedule();
            // The editor is marked clean as soon as the job is scheduled, not when it ends; a
            // failed result makes the done handler mark it dirty again.
            dirty = false;
            dirtyable.setDirty(dirty);
            revertAction.setEnabled(false);
        }
    }

    public boolean isDirty() {
        // A sheet opened dirty (new or duplicated) is marked on the part only.
        return dirty || dirtyable.isDirty();
    }

    public void setDirty() {
        dirty = true;
        dirtyable.setDirty(dirty);
        // Any edit allows Revert. Save is still governed separately by validate().
        revertAction.setEnabled(true);
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public boolean isSaveOnCloseNeeded() {
        return isDirty();
    }

    public void closed() {
        // A never-built part has no block, so the null check lets closed() run in that case too.
        if(block != null)
            PublisherCatalogManager.getInstance().removeListener(block);
    }

    @Override
    public boolean containsError() {
        // Reports an error under exactly the same check that disables Save in validate().
        return disablePresist();
    }
}
