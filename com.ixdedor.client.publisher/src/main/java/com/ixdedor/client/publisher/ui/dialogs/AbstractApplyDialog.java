/*
 * Builds a titled dialog that lists gallery references in a checkbox table, with all of them
 * checked at first. On Apply it hands the checked ones to a subclass through applyTo. Subclasses
 * call createDialogArea first and then fill labelLabel and nameLabel, because those widgets exist
 * only after that call. Selection changes in the table re-run validate, which enables or disables
 * the Apply button. okPressed collects the checked elements and calls applyTo, and only then
 * closes the dialog through the superclass.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.ui.SimpleCheckboxIQTableViewer;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractApplyDialog extends TitleAreaDialog {

    /**
     * Created empty here and given text by subclasses after createDialogArea returns, so both are
     * null before that call.
     */
    protected Label labelLabel;
    protected Label nameLabel;

    /**
     * Kept as passed by the caller and used both as the table input and as the starting set of
     * checked elements.
     */
    protected List<IGalleryReference> galleries;
    protected SimpleCheckboxIQTableViewer viewer;

    public AbstractApplyDialog(Shell shell, List<IGalleryReference> galleries) {
        super(shell);
        this.galleries = galleries;
    }

    public abstract String getShellText();

    @Override
    protected Control createDialogArea(Composite parent) {

        FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
        toolkit.adapt(parent);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));

        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

        labelLabel = toolkit.createLabel(main, "");
        nameLabel = toolkit.createLabel(main, "");
        // Spans both columns so the label sits on its own row above the table.
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(toolkit.createLabel(main, "Jobs: "));

        viewer = new SimpleCheckboxIQTableViewer(main, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        // A width hint of -1 leaves the width to the layout, while 300 sets the preferred table
        // height.
        GridDataFactory.fillDefaults().span(2, 1).hint(-1, 300).grab(true, true).applyTo(viewer.getTable());
        viewer.setInput(galleries);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                validate();
            }

        });

        // Every gallery starts checked, so with a non-empty list the user can apply to all of them
        // without touching the table.
        viewer.setCheckedElements(galleries.toArray());

        return main;

    }

    @Override
    protected Control createContents(Composite parent) {

        Control contents = super.createContents(parent);
        // The OK button exists only after super.createContents has built the button bar, so it can
        // be relabelled only after that call.
        getButton(IDialogConstants.OK_ID).setText("Apply");
        return contents;

    }

    protected void validate() {

        Object[] elements = viewer.getCheckedElements();
        // With nothing checked, Apply is disabled but no error message is set, so any earlier
        // message stays as it was.
        if (elements == null || elements.length == 0) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        } else {
            setErrorMessage(null);
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        }

    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        // getShellText is abstract, so the window title comes from the subclass and must not
        // depend on fields set in createDialogArea.
        newShell.setText(getShellText());

    }

    @Override
    protected void okPressed() {

        // The checked elements are read before super.okPressed closes the dialog and disposes the
        // table.
        Object[] objects = viewer.getCheckedElements();
        // Only online galleries take the change; local drafts are left out.
        List<GalleryReference> galleries = new ArrayList<GalleryReference>();
        for (Object o : objects) {
            // The instanceof test drops any checked element that is not a GalleryReference, so
            // applyTo may get fewer items than were checked, or an empty list.
            if (o instanceof GalleryReference) galleries.add((GalleryReference) o);
        }

        // applyTo runs before super.okPressed, while the dialog and its widgets still exist.
        applyTo(galleries);

        super.okPressed();

    }

    /**
     * Receives only the checked GalleryReference instances and is called from okPressed just
     * before the dialog closes.
     */
    public abstract void applyTo(List<GalleryReference> selectedGalleries);

}
