/*
 * Shows a label and an SWT time picker in a preference page, and reads and writes the scheduled
 * run time through PreferenceManager's run-time key rather than through this editor's own
 * preference name. The constructor's createControl call leads JFace to doFillIntoGrid, which is
 * where the picker is built. Loading, resetting to default and storing all go through that picker.
 */
package com.ixdedor.client.autopublisher.prefs;

import com.ixdedor.client.common.core.ui.util.UIUtils;

import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class DateTimeFieldEditor extends FieldEditor {

    /**
     * Null until doFillIntoGrid runs, which is why doLoad and setFocus check it first.
     */
    private DateTime dateTime;

    public DateTimeFieldEditor(String name, String labelText, Composite parent) {
        super();
        // init must come first, because createControl lays out the label from labelText and then
        // calls doFillIntoGrid to build the picker.
        init(name, labelText);
        createControl(parent);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#adjustForNumColumns(int)
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        // ignore
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        getLabelControl(parent);

        // Created with the time and short styles, so only the time of day can be edited.
        dateTime = new DateTime(parent, SWT.TIME | SWT.SHORT | SWT.BORDER | SWT.DROP_DOWN);
        GridDataFactory.swtDefaults().applyTo(parent);

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#doLoad()
     */
    @Override
    protected void doLoad() {
        if (dateTime != null) {
            // When nothing has been stored yet, getRunTime returns the current date and time, so
            // the picker shows the current time.
            Date date = PreferenceManager.getRunTime();
            UIUtils.setDate(dateTime, date);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#doLoadDefault()
     */
    @Override
    protected void doLoadDefault() {
        // There is no separate default value, so restoring defaults just shows the stored run time
        // again.
        doLoad();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#doStore()
     */
    @Override
    protected void doStore() {
        Date date = UIUtils.getDate(dateTime);
        PreferenceManager.setRunTime(date);

    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#getNumberOfControls()
     */
    @Override
    public int getNumberOfControls() {
        return 3;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditor#setFocus()
     */
    @Override
    public void setFocus() {
        if (dateTime != null) {
            dateTime.setFocus();
        }
    }

}
