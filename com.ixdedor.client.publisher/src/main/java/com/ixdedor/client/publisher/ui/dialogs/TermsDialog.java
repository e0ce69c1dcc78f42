/*
 * Shows terms and conditions as HTML in an embedded browser. In agree mode the message asks for
 * acceptance and the buttons read Agree and Decline, so the caller reads OK or CANCEL as the
 * answer. Otherwise a single OK closes a view-only copy.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TermsDialog extends TitleAreaDialog {
	private String content;
	private boolean showAgreeAndDecline;

	public TermsDialog(Shell shell, String content, boolean showAgreeAndDecline) {
		super(shell);
		this.content = content;
		this.showAgreeAndDecline = showAgreeAndDecline;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle("IxdeDor Internet Master Services Agreement");
		if (showAgreeAndDecline) {
			setMessage("Terms and Conditions have been updated. Please agree to the new terms and conditions before continuing.");
		} else {
			setMessage("Your IxdeDor Terms and Conditions.");
		}

		setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqIcon64_KO.png").createImage());

		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		// Spacer
		GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL));

		// Terms content
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);

		Browser browser = new Browser(main, SWT.NONE);
		// The content is handed to the browser as markup rather than as a URL.
		browser.setText(content, true);
		// Asks for a 750 by 650 pixel browser area that also grows with the dialog.
		GridDataFactory.fillDefaults().hint(750, 650).grab(true,  true).applyTo(browser);
		return main;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent){
		// Reuses the standard OK and Cancel buttons with new labels, so their IDs and return codes
		// stay the default ones.
		if (showAgreeAndDecline) {
			super.createButtonsForButtonBar(parent);
			getButton( OK ).setText( "Agree" );
			getButton( CANCEL ).setText( "Decline" );
			return;
		}
		// View-only mode creates just OK, as the default button.
		createButton( parent, OK, IDialogConstants.OK_LABEL, true );
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("IxdeDor Internet Master Services Agreement");
	}
}
