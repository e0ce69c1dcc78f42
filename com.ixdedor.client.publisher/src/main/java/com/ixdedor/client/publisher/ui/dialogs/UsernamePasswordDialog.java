/*
 * Forms-styled password prompt for a known customer account. The caller may set the account ID
 * with setCustId before create; createFormContent then appends it to the heading, builds the
 * password section and, when hasFailed was given, adds a red failure note. OK starts disabled, and
 * each keystroke runs validateInput, which stores the trimmed text and enables OK only for a
 * non-empty ASCII password. getPassword returns that stored text. The logo image is created with
 * the form and disposed on close.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings("restriction")
public class UsernamePasswordDialog extends FormDialog {
	private static final String TITLE = "IxdeDor Login";
	private static final String PASS_TEXT = "<p>Enter the password that you chose during signup.  You can find it in the same email with your Customer ID.</p>";
	private static final int REG_DLG_WIDTH = 490;
	private static final int REG_DLG_HEIGHT = 250;

	/**
	 * The heading text. custId is appended to it while the form is built, so the ID must be set
	 * before create to appear.
	 */
	private String TITLE_TEXT = "    Welcome to IxdeDor!\n\n    IxdeDor Account: ";

	private Text tbPass;
	private String custId = null;
	private String pass = null;

	private FormToolkit toolkit;
	private Image logoImage = null;
	private IManagedForm managedForm = null;

	private FormText passFormText;
	boolean hasFailed;

	public UsernamePasswordDialog() {
		// Parents the dialog on the active workbench window's shell.
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), false);
	}

	public UsernamePasswordDialog(Shell shell, boolean hasFailed) {
		super(shell);
		this.hasFailed = hasFailed;
	}

	public UsernamePasswordDialog(IShellProvider parentShell) {
		this(parentShell.getShell(), false);
	}

	@Override
	public void create() {
		super.create();
		// Lays the form out again now that all its content exists. OK is then disabled until an
		// edit passes validation.
		if (managedForm != null) {
			managedForm.reflow(true);
		}
		this.getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}

	@Override
	public boolean close() {
		// The logo is created in createFormContent, so it is released here together with the
		// dialog.
		if (logoImage != null) {
			logoImage.dispose();
		}
		return super.close();
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// Clears the resize flag so the window keeps the size given by the hints below.
		super.setShellStyle(newShellStyle & ~SWT.RESIZE);
	}

	@Override
	protected void createFormContent(final IManagedForm managedForm) {
		this.managedForm = managedForm;
		this.toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();

		GridData gd = new GridData(GridData.FILL_BOTH);
		// With the constants this gives a hint of 510 by 260 pixels, which leaves room around the
		// 490-pixel-wide section.
		gd.widthHint = REG_DLG_WIDTH + 20;
		gd.heightHint = REG_DLG_HEIGHT + 10;
		form.setLayoutData(gd);

		logoImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/iqLogo100.png").createImage();
		form.setImage(logoImage);

		// set the title / welcome message
		if (custId != null) {
			TITLE_TEXT += custId;
		}

		form.setText(TITLE_TEXT);
		managedForm.getToolkit().decorateFormHeading(form.getForm());

		Composite main = form.getBody();
		main.setLayout(new GridLayout());
		createPasswordSection(main);

		if (hasFailed) {
			Label lblAuthFailed = toolkit.createLabel(main,
				"* IxdeDor Authentication failed.");
			lblAuthFailed.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		}
	}

	private void createPasswordSection(Composite main) {
		Section secPass = toolkit.createSection(main, Section.TITLE_BAR);
		secPass.setText("Account Password");

		GridData gd = new GridData();
		gd.widthHint = REG_DLG_WIDTH;
		secPass.setLayoutData(gd);

		Composite secPassClient = toolkit.createComposite(secPass);
		GridLayout gl = new GridLayout();
		secPassClient.setLayout(gl);

		tbPass = toolkit.createText(secPassClient, null, SWT.BORDER | SWT.PASSWORD);
		// Caps input at 15 characters.
		tbPass.setTextLimit(15);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		tbPass.setLayoutData(gd);
		tbPass.addModifyListener(textModifyListener);

		passFormText = toolkit.createFormText(secPassClient, true);
		passFormText.setText(PASS_TEXT, true, true);

		gd = new GridData();
		gd.widthHint = REG_DLG_WIDTH;
		gd.heightHint = 40;
		passFormText.setLayoutData(gd);

		// Tab traversal inside the section stops only at the password box and skips the help text.
		secPassClient.setTabList(new Control[] { tbPass });

		// Attaching the client lets the section lay it out under its title bar.
		secPass.setClient(secPassClient);
		secPass.layout(true);
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	private ModifyListener textModifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			validateInput();
		}
	};

	public String getCustID() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getPassword() {
		return pass;
	}

	private void validateInput() {
		// For example, "  " trims to "" and disables OK, "abc" enables it, and a word containing a
		// non-ASCII letter disables it.
		pass = tbPass.getText().trim();
		if (!Pattern.matches("^[\\p{ASCII}]+$", pass)) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}
}
