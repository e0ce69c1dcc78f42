/*
 * Asks for the name of a new or existing category or group. The modify and isGroup flags choose
 * the wording, the title icon and the shell text. Each edit of the field copies the text into
 * category and re-runs validate, which shows an error and disables OK while the name is empty. For
 * a new entry OK starts disabled, while an edit starts with OK enabled. getCategory returns the
 * last text typed, or the constructor's value if the field was never changed.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CategoryDialog extends TitleAreaDialog {

    private boolean modify;
    /**
     * Holds the starting name and is overwritten on each edit of the text field; getCategory
     * returns it.
     */
    private String category;
    private boolean isGroup;

    public CategoryDialog(Shell parentShell, boolean modify, String category, boolean isGroup) {
        super(parentShell);
        this.modify = modify;
        this.category = category;
        this.isGroup = isGroup;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // For example, modify false and isGroup true gives the title New Group, and modify true
        // with isGroup false gives Edit Category.
        setTitle(MessageFormat.format(modify ? "Edit {0}" : "New {0}", isGroup ? "Group" : "Category"));
        setMessage(isGroup ? "Enter a group name" : "Enter a category name");
        setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", modify ? "icons/Dialog-icons-gallery-category-edit.png" : "icons/Dialog-icons-gallery-category-add.png").createImage());

        FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
        toolkit.adapt(parent);

        GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));

        Composite main = toolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

        toolkit.createLabel(main, isGroup ? "Group Name" : "Category Name");
        final Text name = toolkit.createText(main, category, SWT.BORDER);
        // Caps the name at 50 characters, whether typed or pasted.
        name.setTextLimit(50);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(name);
        name.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Copying on every change keeps category in step with the field, so getCategory
                // still returns the typed value after the widgets are disposed.
                category = name.getText();
                validate();
            }
        });

        return main;

    }

    @Override
    protected Control createContents(Composite parent) {

        Control contents = super.createContents(parent);
        // For a new entry OK stays disabled until the first edit runs validate; an edit keeps OK
        // enabled from the start, even if the given name is empty.
        if (!modify) {
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
        return contents;

    }

    protected void validate() {

        // Only an exactly empty string fails, so a name made only of spaces passes.
        if (category == null || category.equals("")) {
            setErrorMessage(isGroup ? "Group name can not be empty" : "Category name can not be empty.");
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        } else {
            setErrorMessage(null);
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        }

    }

    @Override
    protected void configureShell(Shell newShell) {

        super.configureShell(newShell);
        newShell.setText(MessageFormat.format(modify ? "Edit {0}" : "New {0}", isGroup ? "Group" : "Category"));

    }

    /**
     * Returns the last typed value even after Cancel, because cancelling does not reset category.
     */
    public String getCategory() {
        return category;
    }

}
