/*
 * Lets the user pick an expiration date from a calendar and the galleries it should apply to, all
 * checked at first. On Apply it schedules one background job that sets that date on the checked
 * galleries. Validation and the Apply relabelling follow the same steps as the shared apply
 * dialog, but are written out here in a single-column layout. An optional job listener, given
 * through setJobListener, is attached to the job before it is scheduled, so the caller can react
 * to the job's state changes.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.jobs.GalleryExpireJob;
import com.ixdedor.client.publisher.ui.SimpleCheckboxIQTableViewer;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChangeExpirationDialog extends TitleAreaDialog {

    private List<IGalleryReference> galleries;
    private SimpleCheckboxIQTableViewer viewer;
    private DateTime dateTime;
    /**
     * Stays null unless setJobListener is called, in which case okPressed attaches no listener.
     */
    private IJobChangeListener adapter;

    public ChangeExpirationDialog(Shell shell, List<IGalleryReference> galleries) {
        super(shell);
        this.galleries = galleries;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        setTitle("Change Expiration Date");
        setMessage("Select a new expiration date to be applied to the selected jobs.");

        FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
        toolkit.adapt(parent);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));

        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);

        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(toolkit.createLabel(main, "Expiration Date: "));

        // No date is set on the calendar, so it starts on the widget's default, the current date.
        dateTime = new DateTime(main, SWT.CALENDAR | SWT.MEDIUM);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(dateTime);
        toolkit.adapt(dateTime);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolkit.createLabel(main, "Jobs: "));

        viewer = new SimpleCheckboxIQTableViewer(main, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        // A width hint of -1 leaves the width to the layout, and 150 sets the preferred table
        // height below the calendar.
        GridDataFactory.fillDefaults().hint(-1, 150).grab(true, true).applyTo(viewer.getTable());
        viewer.setInput(galleries);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                validate();
            }
        });

        // Every gallery starts checked, so Apply can be pressed at once to change all of them.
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
        // With nothing checked, Apply is disabled without an error message.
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
        newShell.setText("Change Expiration");

    }

    /**
     * Has an effect only if called before Apply is pressed, because the listener is read only in
     * okPressed.
     */
    public void setJobListener(IJobChangeListener adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void okPressed() {

        Object[] objects = viewer.getCheckedElements();
        List<IGalleryReference> events = new ArrayList<IGalleryReference>();
        for (Object o : objects) {
            // Every checked element is cast to GalleryReference with no type test, so the table
            // input must hold only that type.
            events.add((GalleryReference) o);
        }

        // The calendar is read before super.okPressed disposes it; PublisherUIUtils converts the
        // widget's value to a Date.
        Date date = PublisherUIUtils.getDate(dateTime);
        GalleryExpireJob job = new GalleryExpireJob(events, date);
        // The listener is added before schedule, so it receives all of the job's change events.
        if (adapter != null) {
            job.addJobChangeListener(adapter);
        }
        job.schedule();
        // The dialog closes right after scheduling and does not wait for the job to finish.
        super.okPressed();

    }

}
