/*
 * Login dialog that shows a read-only username supplied by the caller and collects a password.
 * Each edit runs validateInput through the shared modify listener, which enables the Login button
 * and also copies the trimmed username and password into fields. okPressed copies them once more
 * before closing, and the caller reads them with getUsername and getPassword. A hasFailed flag,
 * set in the constructor or by setHasFailed before create, shows an invalid-credentials error when
 * the dialog opens.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.common.core.data.customer.support.CustomerAccountUtils;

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
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LoginDialog extends TitleAreaDialog {
	protected static final String MESSAGE = "Please enter the username and password for the account you'd like use.";

	private Text userText;
	protected Text passText;
	protected String username;
	protected String password;
	private boolean hasFailed;

	public LoginDialog(Shell parentShell, String lastLoginCustID) {
		this(parentShell, lastLoginCustID, false);
	}

	public LoginDialog(Shell parentShell,  String lastusername, boolean hasFailed) {
		super(parentShell);
		this.username = lastusername;
		this.password = null;
		this.hasFailed = hasFailed;
	}

	@Override
	public void create() {
		super.create();
		setTitle("IxdeDor Customer Account Selection");
		setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon64_KO.png").createImage());
		getButton(OK).setText("Login");
		// Runs after super.create, so the widgets and the OK button exist. The password is still
		// empty at this point, so the check fails and Login starts disabled.
		getButton(OK).setEnabled(validateInput());
		setMessage(MESSAGE);
		if (hasFailed) {
			// Set last, so this failure text replaces any error that validateInput set just above.
			setErrorMessage("The Username or Password you've entered was invalid. Please try again.");
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("IxdeDor Customer Account Login");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(20, 20, 20, 5).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		new Label(main, SWT.NONE).setText("Username");
		// Read-only, so the username can only come from the constructor argument.
		userText = new Text(main, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(userText);

		new Label(main, SWT.NONE).setText("Password");
		passText = new Text(main, SWT.BORDER | SWT.PASSWORD);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(passText);

		new Label(main, SWT.NONE);
		Composite options = new Composite(main, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).applyTo(options);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(options);

		// A null or empty name leaves the field blank, which fails validation and keeps Login
		// disabled.
		if (username != null && !"".equals(username)) {
			userText.setText(username);
		}

		// The listener field is initialised at construction, before create builds this area, so it
		// is non-null here.
		userText.addModifyListener(modifyListener);
		passText.addModifyListener(modifyListener);

		return main;
	}

	@Override
	protected void okPressed() {
		username = getUserNameFromText();
		password = passText.getText().trim();
		super.okPressed();
	}

	protected String getUserNameFromText() {
		// The text is trimmed, and if the customer-ID check accepts it, the result is upper-cased.
		// For example, an accepted " ab12 " would come back as "AB12", while other names keep
		// their case.
		String username = userText.getText().trim();
		
		if (CustomerAccountUtils.validateCustomerID(username)) {
			return username.toUpperCase();
		} else {
			return username;
		}
	}

	public void setHasFailed(boolean hasFailed) {
		this.hasFailed = hasFailed;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Besides returning the verdict, this stores the current values in username and password, so
	 * they follow the fields on every edit.
	 */
	protected boolean validateInput() {
		username = getUserNameFromText();
		password = passText.getText().trim();
		// Each value must be one or more ASCII characters. An empty or all-space password trims to
		// "" and fails, as does any value containing a non-ASCII character.
		if (username == null || username.equals("") || !Pattern.matches("^[\\p{ASCII}]+$", username)) {
			setErrorMessage("Invalid Username");
			return false;
		}

		if (!Pattern.matches("^[\\p{ASCII}]+$", password)) {
			setErrorMessage("Invalid Password");
			return false;
		}

		setErrorMessage(null);
		return true;
	}

	protected ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			getButton(OK).setEnabled(validateInput());
		}
	};
}
