package com.ixdedor.client.common.email.prefs;

import com.ixdedor.client.common.email.EmailClient;
import com.ixdedor.common.email.EmailFormat;
import com.ixdedor.common.email.SmtpConnectionSecurity;

import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for sender details, SMTP server, connection security and credentials. Saving
 * writes through EmailPreferenceManager and rebuilds the default EmailClient.
 */
public class EmailServerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * A regular expression matching an email address, or a list of email addresses
	 * separated by optional semicolons and white space. An empty string also matches.
	 */
	public final static String EMAIL_PATTERN= "^(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*[;]?\\s*\\b)*$";
	/**
	 * A regular expression matching a host name: one or more dot-terminated labels of letters,
	 * digits and hyphens (at most 63 characters, not starting or ending with a hyphen),
	 * followed by a top-level domain of 2 to 6 letters.
	 */
	public final static String HOST_PATTERN="^([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}$";
	/**
	 * A regular expression matching an IPv4 dotted decimal address, each part between 0 and 255.
	 */
	public final static String IP_PATTERN = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
	/**
	 * An expression that matches any ascii character, repeated one or more times.
	 * <pre>
	 * {@code
	 * ^						...					#Match at start of string
	 * [\p{ASCII}]				[\p{ASCII}]			#ASCII character
	 * +						...+				#Match one or more of the previous item
	 * $ 						...					#Match at end of string
	 * }
	 * </pre> 
	 */
	public final static String ASCII_CHAR_PATTERN = "^[\\p{ASCII}]+$";
	/** A constant for the default port for SMTP communication. */
	public final static String DEFAULT_PORT = "25";
	
	/** The button in the UI that allows the user to indicate if the SMTP host requires authentication. */
	private Button btnAuth;
	/** The ComboViewer that lists the possible email formats. */
	private EmailFormatComboViewer emailComboViewer;
	/** SMTP authentication widgets */
	private Text tbSMTPUsername;
	private Text tbSMTPPass;
	/** Sender information widgets */
	private Text tbFromName;
	private Text tbFromEmail;
	/** The SMTP connection security configuration ComboViewer options. */
	private SmtpConnectionSecurityComboViewer securityComboViewer;
	/**
	 * The host field accepts either a name matching HOST_PATTERN or an IPv4 address matching
	 * IP_PATTERN.
	 */
	private Text tbSMTPHost;
	private Text tbSMTPPort;
	/** Indicates whether init functions are running and disables modify events from validating input. */
	private boolean loading = true; 
	
	/**
	 * Initializes the page for the workbench; nothing is needed here.
	 * @param workbench the workbench or null
	 */
	@Override
	public void init(IWorkbench workbench) {		
	}	

	@Override
	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(main);

		Group senderInformationGroup = new Group(main, SWT.NONE);
		senderInformationGroup.setText("Sender Information");
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(senderInformationGroup);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(senderInformationGroup);
		
		Label lblFormat = new Label(senderInformationGroup, SWT.NONE);
		lblFormat.setText("Email Format:");
		
		Combo formatCombo = new Combo(senderInformationGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(formatCombo);
		emailComboViewer = new EmailFormatComboViewer(formatCombo);
		
		Label lblFromName = new Label(senderInformationGroup, SWT.NONE);
		lblFromName.setText("Name:");
		
		tbFromName = new Text(senderInformationGroup, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(tbFromName);
		tbFromName.addModifyListener(textModifyListener);
		
		Label lblFromEmail = new Label(senderInformationGroup, SWT.NONE);
		lblFromEmail.setText("Email Address:");
		GridDataFactory.swtDefaults().applyTo(lblFromEmail);
		
		tbFromEmail = new Text(senderInformationGroup, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(tbFromEmail);
		tbFromEmail.addModifyListener(textModifyListener);
		
		Group serverGroup = new Group(main, SWT.NONE);
		serverGroup.setText("Server Configuration");
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(serverGroup);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(serverGroup);
		
		Label lblSmtpHost = new Label(serverGroup, SWT.NONE);
		lblSmtpHost.setText("SMTP Host:");
		
		tbSMTPHost = new Text(serverGroup, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).applyTo(tbSMTPHost);
		tbSMTPHost.addModifyListener(textModifyListener);
		
		Label lblSmtpPort = new Label(serverGroup, SWT.NONE);
		lblSmtpPort.setText("SMTP Port:");
		
		tbSMTPPort = new Text(serverGroup, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(tbSMTPPort);
		// The verify listener runs before the text changes and blocks any insertion that is not
		// all digits, so the port box holds digits only.
		tbSMTPPort.addVerifyListener(verifyListener);
		tbSMTPPort.addModifyListener(textModifyListener);
		
		final Label lblDefaultPort = new Label(serverGroup, SWT.NONE);
		lblDefaultPort.setText("Default: " + DEFAULT_PORT);
		// A fixed width hint of 75 keeps the label's column steady when its text changes to
		// another default port.
		GridDataFactory.swtDefaults().hint(75, -1).applyTo(lblDefaultPort);
		
		Label lblConnSecurity = new Label(serverGroup, SWT.NONE);
		lblConnSecurity.setText("Connection Security:");
		
		Combo securityCombo = new Combo(serverGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).applyTo(securityCombo);
		securityComboViewer = new SmtpConnectionSecurityComboViewer(securityCombo);
		// Choosing a security option overwrites the port box with that option's default port. This
		// also happens when initUI or performDefaults selects an option.
		securityComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				String defaultPort = ((SmtpConnectionSecurity) selection.getFirstElement()).getDefaultPort();
				tbSMTPPort.setText(defaultPort);
				defaultPort = "Default: " + defaultPort;
				lblDefaultPort.setText(defaultPort);
			}
		});
		
		// empty placeholder cell
		new Label(serverGroup, SWT.NONE);
		
		btnAuth = new Button(serverGroup, SWT.CHECK);
		btnAuth.setText("SMTP Requires Authentication");
		GridDataFactory.fillDefaults().span(3, 1).applyTo(btnAuth);
		btnAuth.addSelectionListener(authSelectionAdapter);
		
		Group authGroup = new Group(serverGroup, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(authGroup);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(authGroup);
		
		Label lblSMTPUsername = new Label(authGroup, SWT.NONE);
		lblSMTPUsername.setText("SMTP Username:");
		GridDataFactory.swtDefaults().applyTo(lblSMTPUsername);
		
		tbSMTPUsername = new Text(authGroup, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(tbSMTPUsername);
		tbSMTPUsername.addModifyListener(textModifyListener);
		
		Label lblSMTPPass = new Label(authGroup, SWT.NONE);
		lblSMTPPass.setText("SMTP Password:");
		GridDataFactory.swtDefaults().applyTo(lblSMTPPass);
		
		tbSMTPPass = new Text(authGroup, SWT.BORDER | SWT.PASSWORD);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(tbSMTPPass);
		tbSMTPPass.addModifyListener(textModifyListener);
		
		// The box starts unchecked; initUI then sets it from the stored preference.
		btnAuth.setSelection(false);

		// initUI runs only after every widget exists. Until it finishes, loading stays true, so
		// the modify events from its setText calls do not validate.
		initUI();		
		return main;
	}
	
	/**
	 * This method is used to initialize the page with the values from the persisted store.
	 */
	private void initUI() {
		emailComboViewer.setSelection(new StructuredSelection(EmailPreferenceManager.getEmailFormat()), true);
		securityComboViewer.setSelection(new StructuredSelection(EmailPreferenceManager.getSmtpConnectionSecurity()),true);
		if (EmailPreferenceManager.getEmailFromAddress()!=null) tbFromEmail.setText(EmailPreferenceManager.getEmailFromAddress());
		if (EmailPreferenceManager.getEmailFromName()!=null) tbFromName.setText(EmailPreferenceManager.getEmailFromName());
		if (EmailPreferenceManager.getSmtpHost()!=null) tbSMTPHost.setText(EmailPreferenceManager.getSmtpHost());
		// This runs after the security selection, because selecting the security option writes
		// that option's default port into the box. A stored port wins when it is above 0,
		// otherwise 25 is shown.
		tbSMTPPort.setText(EmailPreferenceManager.getSmtpPort()>0 ? Integer.toString(EmailPreferenceManager.getSmtpPort()) : DEFAULT_PORT);
		btnAuth.setSelection(EmailPreferenceManager.isSmtpAuth());
		if (EmailPreferenceManager.isSmtpAuth()) {
			String[] authInfo = EmailPreferenceManager.getSMTPAuthInformation();
			// Stored credentials are shown only when exactly two entries come back.
			if (authInfo != null && authInfo.length==2) {
				tbSMTPUsername.setText(authInfo[0]);
				tbSMTPPass.setText(authInfo[1]);
			}
		}
		tbSMTPUsername.setEnabled(btnAuth.getSelection());
		tbSMTPPass.setEnabled(btnAuth.getSelection());
		// From here on, every text change runs validateInputs().
		loading = false;
	}
	
	/**
	 * Validates the input and sets error messages and valid state as appropriate.
	 */
	private void validateInputs() {
		// While loading, validity and the error message are left as they are.
		if (!loading) {
			if (!Pattern.matches(ASCII_CHAR_PATTERN, tbFromName.getText())) {
				this.setErrorMessage("Invalid Name.");
				setValid(false);
				return;
			}
			// EMAIL_PATTERN also matches the empty string, so emptiness is rejected separately.
			if (!Pattern.matches(EMAIL_PATTERN, tbFromEmail.getText()) || tbFromEmail.getText().isEmpty()) {
				this.setErrorMessage("Invalid Email Address.");
				setValid(false);
				return;
			}
			if (!(Pattern.matches(HOST_PATTERN, tbSMTPHost.getText()) || Pattern.matches(IP_PATTERN, tbSMTPHost.getText()))){
				this.setErrorMessage("Invalid SMTP Host.");
				setValid(false);
				return;
			}
			else if (!Pattern.matches(ASCII_CHAR_PATTERN, tbSMTPPort.getText())) {
				this.setErrorMessage("Invalid SMTP Port.");
				setValid(false);
				return;
			}
			// Username and password need at least one ASCII character, but only while the
			// authentication box is checked. The checks stop at the first failure, so only one
			// error shows at a time.
			if (!Pattern.matches(ASCII_CHAR_PATTERN, tbSMTPUsername.getText()) && btnAuth.getSelection()) {
				this.setErrorMessage("Invalid SMTP Username.");
				setValid(false);
				return;
			}
			if (!Pattern.matches(ASCII_CHAR_PATTERN, tbSMTPPass.getText()) && btnAuth.getSelection()) {
				this.setErrorMessage("Invalid SMTP Password.");
				setValid(false);
				return;
			}
			this.setErrorMessage(null);
			setValid(true);
		}
	}
	
	/** Make sure widget states agree with button selections. */
	private SelectionAdapter authSelectionAdapter = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (!loading) {
				tbSMTPUsername.setEnabled(btnAuth.getSelection());
				tbSMTPPass.setEnabled(btnAuth.getSelection());
				// When authentication is turned on and the page is already valid, only the
				// credential fields still need checking. If the page is invalid, its current error
				// is kept.
				if (btnAuth.getSelection() && isValid()) {
					if (!Pattern.matches(ASCII_CHAR_PATTERN, tbSMTPUsername.getText())) {
						setErrorMessage("Invalid SMTP Username.");
						setValid(false);
						return;
					}
					if (!Pattern.matches(ASCII_CHAR_PATTERN, tbSMTPPass.getText())) {
						setErrorMessage("Invalid SMTP Password.");
						setValid(false);
						return;
					}
				}
				// Turning authentication off runs full validation, because a credential error may
				// be what made the page invalid.
				if (!btnAuth.getSelection()) {
					validateInputs();
				} else if (!isValid())
					return;
				else {
					setErrorMessage(null);
					setValid(true);
				}
			}
		}
	};

	/** Verifying inputs into the SMTP port text box. */
	private VerifyListener verifyListener = new VerifyListener() {

		@Override
		public void verifyText(VerifyEvent e) {
			// e.text is the inserted text, and it is empty on deletion, which matches, so deleting
			// is always allowed. A paste such as "25a" is rejected as a whole.
			if (e.widget == tbSMTPPort && !Pattern.matches("[0-9]*", e.text))
				e.doit = false;
		}
	};

	/** Revalidates the inputs whenever a text box changes. */
	private ModifyListener textModifyListener = new ModifyListener() {

		@Override
		public void modifyText(ModifyEvent e) {
			// All text boxes share this listener, so any edit revalidates the whole page.
			validateInputs();
		}
	};
	
	/**
	 * This method is called when the user commits the preference changes.
	 */
	@Override
	public boolean performOk() {
		if (!tbFromEmail.getText().isEmpty() && !tbFromName.getText().isEmpty() && !tbSMTPHost.getText().isEmpty() && !tbSMTPPort.getText().isEmpty()
				&& ((btnAuth.getSelection() && !tbSMTPUsername.getText().isEmpty() && !tbSMTPPass.getText().isEmpty()) || !btnAuth.getSelection())) {
			StructuredSelection emailSelect = (StructuredSelection) emailComboViewer.getSelection();
			// TEXT and NONE are the fallbacks, the same values performDefaults selects.
			EmailPreferenceManager.setEmailFormat(emailSelect == null ? EmailFormat.TEXT : (EmailFormat) emailSelect.getFirstElement());
			StructuredSelection securitySelect =  (StructuredSelection) securityComboViewer.getSelection();
			EmailPreferenceManager.setSmtpConnectionSecurity(securitySelect == null ? SmtpConnectionSecurity.NONE : (SmtpConnectionSecurity) securitySelect.getFirstElement());
			EmailPreferenceManager.setEmailFromAddress(tbFromEmail.getText());
			EmailPreferenceManager.setEmailFromName(tbFromName.getText());
			EmailPreferenceManager.setSmtpAuth(btnAuth.getSelection());
			EmailPreferenceManager.setSmtpHost(tbSMTPHost.getText());
			// parseInt relies on the verify listener keeping the port box digits only.
			EmailPreferenceManager.setSmtpPort(Integer.parseInt(tbSMTPPort.getText()));
			// Credentials are saved only while authentication is on. Turning it off leaves any
			// previously saved credentials in place.
			if (btnAuth.getSelection()) EmailPreferenceManager.setSMTPAuthInformation(tbSMTPUsername.getText(), tbSMTPPass.getText());
			// The reset comes after every preference is written, so the cached client is rebuilt
			// from the new values. The reset yields null if the host is empty.
			EmailClient.resetDefault();
		}
		return super.performOk();
	}
	
	/**
	 * This method is called when the user requests the defaults. The goal of this method is
	 * to set the preference information to its default condition, without taking the existing
	 * setting into account.
	 */
	@Override
	public void performDefaults() {
		// Authentication is unchecked first, so the credential boxes below are disabled.
		btnAuth.setSelection(false);
		emailComboViewer.setSelection(new StructuredSelection(EmailFormat.TEXT), true);
		securityComboViewer.setSelection(new StructuredSelection(SmtpConnectionSecurity.NONE), true);
		tbSMTPUsername.setEnabled(btnAuth.getSelection());
		tbSMTPPass.setEnabled(btnAuth.getSelection());
		// These setText calls run with loading false, and the validation at the end sets the
		// error for the emptied fields, so OK stays disabled as long as there is nothing to save.
		tbSMTPUsername.setText("");
		tbSMTPPass.setText("");
		tbFromName.setText("");
		tbFromEmail.setText("");
		tbSMTPHost.setText("");
		tbSMTPPort.setText(DEFAULT_PORT);
		
		validateInputs();
	}
}
