/*
 * A dialog for one customer's subject-import settings: which subject field holds the Gallery
 * Keyword, and the regular expression that pulls the keyword out of it. createDialogArea builds a
 * combo of subject properties and a text field, and fills both from PreferenceManager using
 * customerID. okPressed writes both values back under the same customerID, saves the store and
 * only then closes. A Generate button opens a separate settings wizard, and nothing in this dialog
 * reads that wizard's result.
 */
package com.ixdedor.client.autopublisher.prefs;

import com.ixdedor.client.autopublisher.SubjectCSVSettingsWizard;
import com.ixdedor.client.publisher.ui.dialogs.FormWizardDialog;
import com.ixdedor.common.core.data.gallery.Subject;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Import settings for processing subject files, to determine the Gallery Keyword in order to assign
 * photos to the subject. Contains a pattern and a field, from the subject's data file, to extract
 * the Gallery Keyword value.
 */
@SuppressWarnings("restriction")
public class SubjectSettings extends TitleAreaDialog {

    private ComboViewer viewer;

    private Text regularExpression;

    /**
     * Formatted into both preference keys and the title, so reading and writing always address the
     * same per-customer entries.
     */
    private String customerID;

    /**
     * constructor
     * 
     * @param parentShell
     * @param customerID the customer to view settings for.
     */
    public SubjectSettings(Shell parentShell, String customerID) {
        super(parentShell);
        // Adds title, close, minimise, maximise and resize to the inherited style, so the fixed
        // size set in configureShell can still be changed by the user.
        setShellStyle(getShellStyle() | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
        this.customerID = customerID;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(MessageFormat.format("Settings for {0}", customerID));
        setMessage("Configuration for importing data.");
        Composite main = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.swtDefaults().applyTo(main);

        new Label(main, SWT.NONE).setText("Subject Settings");
        Composite subjectComp = new Composite(main, SWT.NONE);
        // Two columns pair each label with the control created right after it, so the order in
        // which widgets are created decides the rows.
        GridDataFactory.fillDefaults().indent(20, -1).span(3, 1).applyTo(subjectComp);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(subjectComp);

        new Label(subjectComp, SWT.NONE).setText("Importer Configuration");

        // generate importer settings
        Button generateCSVSubjectSettings = new Button(subjectComp, SWT.PUSH);
        generateCSVSubjectSettings.setText("Generate");
        GridDataFactory.fillDefaults().applyTo(generateCSVSubjectSettings);
        generateCSVSubjectSettings.addSelectionListener(new SelectionAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The return value of open is not used, and the combo and text below are not
                // refreshed after the wizard closes.
                SubjectCSVSettingsWizard wizard = new SubjectCSVSettingsWizard();
                FormWizardDialog dialog = new FormWizardDialog(getShell(), wizard);
                dialog.setPageSize(700, 750);
                dialog.open();
            }
        });

        // label
        Label label = new Label(subjectComp, SWT.NONE);
        label.setText("Subject field that contains the Gallery Keyword");
        GridDataFactory.fillDefaults().applyTo(label);

        viewer = new ComboViewer(subjectComp);
        // The combo lists this map's values, but the stored selection is looked up with
        // getFieldMappingByName(true). Preselection only shows when that lookup yields an element
        // the viewer treats as equal to one of these values.
        Map<String, Subject.Property> mappings = Subject.getFieldMappingByName(false);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Every input element is a Subject.Property. The combo shows displayName, while
                // columnName is what setSubjectFieldForSearch stores.
                return ((Subject.Property) element).displayName();
            }
        });
        viewer.setInput(mappings.values());
        Subject.Property selection = PreferenceManager.getSubjectFieldForSearch(customerID);
        // Null when nothing is stored for this customer, and then the combo starts with no
        // selection.
        if (selection != null) {
            viewer.setSelection(new StructuredSelection(selection));
        }
        GridDataFactory.fillDefaults().applyTo(viewer.getControl());

        // regular expression
        label = new Label(subjectComp, SWT.NONE);
        label.setText("Regular Expression to extract Gallery Keyword");
        regularExpression = new Text(subjectComp, SWT.BORDER);
        GridDataFactory.fillDefaults().applyTo(regularExpression);
        // An unset key gives an empty string from the preference store, so the field starts blank
        // rather than failing on null.
        regularExpression.setText(PreferenceManager.getRegularExpressionForSearch(customerID));

        return main;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Sets the starting size to 500 by 250 pixels, overriding the layout's computed size.
        newShell.setSize(500, 250);
        newShell.setText(MessageFormat.format("Settings for {0}", customerID));
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // With no item chosen, getFirstElement returns null. setSubjectFieldForSearch then stores
        // an empty string, which getSubjectFieldForSearch reads back as null.
        Subject.Property firstElement =
                (Subject.Property) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        PreferenceManager.setSubjectFieldForSearch(customerID, firstElement);
        PreferenceManager.setRegularExpressionForSearch(customerID, regularExpression.getText());
        // Persists before super.okPressed closes the dialog. Saving only happens when the store is
        // an IPersistentPreferenceStore, and an IOException is only printed, so the dialog still
        // closes.
        PreferenceManager.save();
        super.okPressed();
    }

}
