/*
 * Shows a title-area dialog that collects a username and password, pre-filled from the saved
 * default credentials. Verify listeners reject non-ASCII input, modify listeners copy each field
 * into username and password as the text changes, and those fields are what getUsername and
 * getPassword return after open. When OK is pressed with the checkbox selected, the pair is saved
 * under the default key before the dialog closes.
 */
package com.ixdedor.client.common.core.ui.auth;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LoginDialog extends TitleAreaDialog 
{
	private static final String TITLE = "IxdeDor Login";
	private static final String MESSAGE = "Please provide your username and password.";
	
	/**
	 * Matches one or more ASCII characters; an empty string fails, which is why the verify
	 * listener also checks the key character.
	 */
	public static final String ASCII_CHAR_PATTERN = "^[\\p{ASCII}]+$";
	private String username;
	private String password;
	
	private Text tbUser;
	private Text tbPass;
	private Button savePassword;

	public LoginDialog(Shell parentShell) 
	{
		super(parentShell);
	}

	@Override
	public void create()
	{
		super.create();
		setTitle(TITLE);
        setMessage(MESSAGE);
        // The image is created from the plug-in's icon each time the dialog is created.
        setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.common.core.ui", "icons/iqIcon64.png").createImage());
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("IxdeDor Login");
	}
	
	@Override
	public boolean close(){
		return super.close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainArea = (Composite) super.createDialogArea(parent);
		
		Composite compMain = new Composite(mainArea, SWT.NONE);
		
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 10;
		gl.verticalSpacing = 10;
		gl.marginLeft = 10;
		gl.marginRight = 10;
		compMain.setLayout(gl);
		compMain.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblUser = new Label(compMain, SWT.NONE);
		lblUser.setText("Username:");
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		lblUser.setLayoutData(gd);
		
		tbUser = new Text(compMain, SWT.BORDER);
		tbUser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener fields are set when the instance is constructed, so they exist before
		// createDialogArea runs; both text fields share them and are told apart by the event
		// widget.
		tbUser.addVerifyListener(verifyListener);
		tbUser.addModifyListener(modifyListener);
		
		Label lblPass = new Label(compMain, SWT.NONE);
		lblPass.setText("Password:");
		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		lblPass.setLayoutData(gd);
		
		tbPass = new Text(compMain, SWT.BORDER | SWT.PASSWORD);
		tbPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tbPass.addVerifyListener(verifyListener);
		tbPass.addModifyListener(modifyListener);
		
		// The grid has two columns, so this empty label takes the first cell and the checkbox
		// lines up under the text fields.
		new Label(compMain, SWT.NONE); // dummy label to fill column 1
				
		savePassword = new Button(compMain, SWT.CHECK);
		savePassword.setText("Save Credentials");
		
		// setText fires the modify listeners, so username and password hold the saved values even
		// if the user types nothing.
		String[] combo = IQPasswordUtil.getSavedPassword(null);
		if (combo != null) {
			tbUser.setText(combo[0]);
			tbPass.setText(combo[1]);
		}
		
		return mainArea;
	}
	
	private VerifyListener verifyListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			// only allow ASCII input; backspace and delete are always let through
			if (e.widget == tbUser || e.widget == tbPass) {
				// A deletion arrives with empty text, which fails the pattern, so backspace and
				// delete are let through by key character, while other non-ASCII text, such as a
				// paste with accented letters, is rejected.
				if (! Pattern.matches(ASCII_CHAR_PATTERN, e.text)) {
					if (e.character != '\b' && e.character != 127) 
						e.doit = false;
				}
			}
		}
	};
	
	private ModifyListener modifyListener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent e) {
			if (e.widget == tbUser) {
				username = tbUser.getText();
			} else  if (e.widget == tbPass){
				password = tbPass.getText();
			}			
		}
	};

	/**
	 * Stays null until the username field's modify listener has run.
	 */
	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}


	@Override
	protected void okPressed() {
		// Saving happens only on OK with the box checked; cancelling or closing leaves storage as
		// it was, and the box starts unchecked each time.
		if (savePassword.getSelection()) {
			IQPasswordUtil.savePassword(null, username, password);
		}
		super.okPressed();
	}

	
	
}
