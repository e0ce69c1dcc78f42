/*
 * Dialog that creates or edits a gallery contact's name and email. A null contact selects create
 * mode, with its own title and icon; otherwise the fields start from the contact. Every keystroke
 * in either field runs validate, which sets the error message and enables OK only when both fields
 * are filled and the email matches the pattern. okPressed reruns validate, then writes the text
 * into the contact, making a new one in create mode, so getContact returns the created or edited
 * object.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.publisher.common.core.GalleryContact;

import java.util.regex.Pattern;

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

public class GalleryContactDialog extends TitleAreaDialog {
	private GalleryContact contact;
	private Text name;
	private Text email;

	public GalleryContactDialog(Shell shell, GalleryContact contact) {
		super(shell);
		this.contact = contact;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		if (contact == null) {
			setTitle("Create a Contact");
			setMessage("Enter the information below to create a new contact.");
			setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-add-contact.png").createImage());
		} else {
			setTitle("Edit a Contact");
			setMessage("Enter the information below to modify a contact.");
			setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-edit-contact.png").createImage());
		}

		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		// Spacer
		GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL));

		// Input Fields
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		toolkit.createLabel(main, "Name");
		// A null contact or a null name falls back to an empty string, so create mode opens with
		// blank fields.
		name = toolkit.createText(main, contact != null ? contact.getName() != null ? contact.getName() : "" : "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(name);

		toolkit.createLabel(main, "Email Address");
		email = toolkit.createText(main, contact != null ? contact.getEmail() != null ? contact.getEmail() : "" : "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(email);

		ModifyListener listener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		name.addModifyListener(listener);
		email.addModifyListener(listener);

		return main;
	}

	public GalleryContact getContact() {
		return contact;
	}

	@Override
	protected void okPressed() {
		validate();
		// OK is honoured only if this fresh validation left the button enabled. Otherwise the
		// dialog stays open with the error showing.
		if (!getButton(OK).isEnabled()) {
			return;
		}
		if (contact == null) {
			contact = new GalleryContact();
		}
		// In edit mode this changes the object passed to the constructor, so the caller's contact
		// is updated in place.
		contact.setName(name.getText());
		contact.setEmail(email.getText());
		super.okPressed();
	}

	protected void validate() {
		String text = name.getText().trim();
		if (text == null || "".equals(text)) {
			setErrorMessage("Name cannot be empty.");
			getButton(OK).setEnabled(false);
			return;
		}

		text = email.getText().trim();
		if (text == null || "".equals(text)) {
			setErrorMessage("Email cannot be empty.");
			getButton(OK).setEnabled(false);
			return;
		}

		if (!Pattern.matches("^(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*[;]?\\s*\\b)*$", text)) {
			setErrorMessage("Email is not valid.");
			getButton(OK).setEnabled(false);
		} else {
			setErrorMessage(null);
			getButton(OK).setEnabled(true);
		}
	}
}
