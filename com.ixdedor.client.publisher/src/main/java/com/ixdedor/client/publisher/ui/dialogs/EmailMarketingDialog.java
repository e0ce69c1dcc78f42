/*
 * Builds a resizable dialog where a user writes an email to a gallery's guests, or, for subject
 * galleries, to its students/subjects, and reads back the recipients, subject and body after it
 * closes. The recipient box stays disabled until initEmails supplies the guest list, which may
 * arrive from another thread. Menu items insert tilde-delimited placeholders into the last focused
 * text box, and performReplacements swaps them for gallery values both for the preview and in
 * getSubject and getBody. Subject and body can be saved to and loaded from properties files in a
 * per-customer folder, with EmailNameDialog choosing the name.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.email.prefs.EmailPreferenceManager;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.email.EmailFormat;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class EmailMarketingDialog extends TitleAreaDialog {

	/**
	 * Resolved once, when the class loads, from the workspace path and the current customer ID.
	 * Every save, load and listing uses this one folder, and template files in it are named
	 * "<name>.properties".
	 */
	private final static File TEMPLATE_FOLDER = new File(Constants.WORKSPACE_PATH, 
			File.separator+CustomerManager.getInstance().getCustID()+File.separator+"emails"); 
	
	/**
	 * Placeholders the user can insert, which performReplacements turns into gallery values. They
	 * hold no regex metacharacters, so replaceAll matches them literally.
	 */
	private static String GALLERY_LINK = "~gallery-link~";
	private static String GALLERY_TITLE = "~gallery-title~";
	private static String GALLERY_KEYWORD = "~gallery-keyword~";
	private static String GALLERY_PASSWORD = "~gallery-password~";
	
	/**
	 * Unlike the others, these are public. performReplacements replaces GALLERY_CODE only for
	 * non-subject galleries and never touches SUBJECT_CODE.
	 */
	public static String SUBJECT_CODE = "~subject-code~";
	public static String GALLERY_CODE = "~gallery-code~";

	private IGalleryReference gallery;
	/**
	 * Guest list given to the constructor or to initEmails. Null means the list is not loaded yet.
	 */
	private List<String> guestsFromServer;
	/**
	 * Filled by okPressed and null until Send is pressed.
	 */
	private String[] guestEmails;
	/**
	 * Copies of the subject and body text, kept by modifyListener so the getters still work after
	 * the dialog's widgets are disposed.
	 */
	private String subject;
	private String body;
	/**
	 * True while the students/subjects radio is selected. The To box is then disabled and holds a
	 * marker instead of addresses.
	 */
	private boolean emailSubjects;

	private Text tbTo;
	private Text tbSubject;
	private Text tbBody;

	private Menu menuAddVariable;
	private MenuItem miAddLink;
	private MenuItem miAddTitle;
	private MenuItem miAddKeyword;
	private MenuItem miAddPass;
	private MenuItem miAddSubjectCode;
	private MenuItem miGalleryCode;

	/**
	 * Subject or body box that last had focus. insertSelection writes there, or into the body
	 * while this is null.
	 */
	private Text lastFocused;
	/**
	 * Name, without extension, of the template last saved or loaded. It is offered as the default
	 * in the next EmailNameDialog.
	 */
	private String loadedTempateName;
	
	
	public EmailMarketingDialog(Shell parent, IGalleryReference gallery) {
		this(parent, gallery, null);
	}

	/**
	 * guests may be null, in which case the To box shows "Loading..." until initEmails is called.
	 */
	public EmailMarketingDialog(Shell parent, IGalleryReference gallery, List<String> guests) {
		super(parent);
		this.gallery = gallery;
		this.guestsFromServer = guests;
		this.guestEmails = null;
		this.subject = null;
		this.body = null;
		this.emailSubjects = false;
		this.lastFocused = null;
		this.loadedTempateName = null;
	}

	/**
	 * Runs after super.create() because the title area and the OK button exist only once the
	 * contents are built.
	 */
	public void create() { 
		super.create();
		setTitle("Email Gallery Guests for: " + gallery.getTitle());
		setMessage("Enter the recipient(s), subject, and message\nyou'd like to send to the guests of this gallery.");
		setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-email.png").createImage());
		getButton(OK).setText("Send");
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Email Gallery Guests");
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected Control createDialogArea(Composite parent) {
		// create the dialog area and form
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		GridLayoutFactory.fillDefaults().applyTo(parent);
		final Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.swtDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		toolkit.createLabel(main, "To:");
		tbTo = toolkit.createText(main, null, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(200, 60).applyTo(tbTo);
		
		// With no guest list the box is disabled. With one, initEmails fills it at once, since
		// syncExec runs inline when already on the UI thread.
		if(guestsFromServer == null) {
			tbTo.setText("Loading...");
			tbTo.setEnabled(false);
		}
		else
			initEmails(guestsFromServer);
		
		
		// Only subject galleries get the radio pair. No code selects either radio, and only the
		// students button has a listener, which also fires when picking the guests radio deselects
		// it.
		if(gallery.getGalleryType() == GalleryType.SUBJECT) {
			Composite radioComposite = toolkit.createComposite(main);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radioComposite);
			GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).span(2,1).grab(true, false).applyTo(radioComposite);
			toolkit.createButton(radioComposite, "Email Gallery Guests", SWT.RADIO);
			final Button btnStudents = toolkit.createButton(radioComposite, "Email Students/Subjects", SWT.RADIO);
			
			btnStudents.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Choosing students replaces the box text with a marker and disables it, so
					// okPressed finds no valid addresses there. Switching back restores the CSV of
					// guestsFromServer.
					emailSubjects = btnStudents.getSelection();
					if(btnStudents.getSelection())
						tbTo.setText("<< Students/Subjects Emails >>");
					else 
						tbTo.setText(IQUtils.getCsvStringFromList(guestsFromServer));
					tbTo.setEnabled(!emailSubjects);
					
					// miAddSubjectCode is non-null here because it is created under the same
					// subject-gallery condition below.
					miAddSubjectCode.setEnabled(emailSubjects);
				}
			});
		}

		toolkit.createLabel(main, "Subject:");
		tbSubject = toolkit.createText(main, null, SWT.BORDER);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).applyTo(tbSubject);
		// The same listener serves subject and body, and each edit refreshes both cached fields.
		tbSubject.addModifyListener(modifyListener);
		tbSubject.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				lastFocused = tbSubject;
			}
		});

		toolkit.createLabel(main, "Body:");
		tbBody = toolkit.createText(main, null, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(tbBody);
		tbBody.addModifyListener(modifyListener);
		tbBody.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				lastFocused = tbBody;
			}
		});
		
		Composite compButtons = toolkit.createComposite(main);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(compButtons);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(compButtons);
		
		Hyperlink previewLink = toolkit.createHyperlink(compButtons, "Preview", SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(previewLink);
		previewLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The preview shows only the body, with placeholders replaced. The last argument
				// is true when the email preference format is TEXT.
				BrowserDialog dialog = new BrowserDialog(getShell(), "Preview: " + getShell().getText());
				dialog.init(performReplacements(tbBody.getText()), false, EmailPreferenceManager.getEmailFormat() == EmailFormat.TEXT);
				dialog.open();
			}
		});

		final Button btnAddVariable = toolkit.createButton(compButtons, null, SWT.PUSH);
		btnAddVariable.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).grab(true, false).applyTo(btnAddVariable);
		btnAddVariable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				menuAddVariable.setVisible(true);
			}
		});

		// The add button pops this menu up. All items share insertSelection, which tells them
		// apart by widget identity.
		menuAddVariable = new Menu(main);
		miAddLink = new MenuItem(menuAddVariable, SWT.PUSH);
		miAddLink.setText("Insert Link to Gallery");
		miAddLink.addSelectionListener(insertSelection);
		miAddTitle = new MenuItem(menuAddVariable, SWT.PUSH);
		miAddTitle.setText("Insert Gallery Title");
		miAddTitle.addSelectionListener(insertSelection);
		miAddKeyword = new MenuItem(menuAddVariable, SWT.PUSH);
		miAddKeyword.setText("Insert Gallery Keyword");
		miAddKeyword.addSelectionListener(insertSelection);
		miAddPass = new MenuItem(menuAddVariable, SWT.PUSH);
		miAddPass.setText("Insert Gallery Password");
		miAddPass.addSelectionListener(insertSelection);
		
		miGalleryCode = new MenuItem(menuAddVariable, SWT.PUSH);
		miGalleryCode.setText("Insert Gallery Code");
		miGalleryCode.addSelectionListener(insertSelection);
		
		// For other gallery types miAddSubjectCode stays null, so insertSelection's comparison
		// against it is never true.
		if(gallery.getGalleryType() == GalleryType.SUBJECT) {
			miAddSubjectCode = new MenuItem(menuAddVariable, SWT.PUSH);
			miAddSubjectCode.setText("Insert Subject/Student Code");
			// Stays disabled until the students radio is chosen.
			miAddSubjectCode.setEnabled(false);
			miAddSubjectCode.addSelectionListener(insertSelection);
		}
		
		Button btnSave = toolkit.createButton(compButtons, null, SWT.PUSH);
		btnSave.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).applyTo(btnSave);
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveEmailTemplate();
			}
		});
		
		Button btnOpen = toolkit.createButton(compButtons, null, SWT.PUSH);
		btnOpen.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open-task.png").createImage());
		GridDataFactory.swtDefaults().align(SWT.END, SWT.BEGINNING).applyTo(btnOpen);
		btnOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				loadEmailTemplate();
			}
		});

		return main;
	}

	/**
	 * Can be called from any thread, because the update runs synchronously on the display thread.
	 * It needs the shell to exist, so it must be called after the dialog is created. It also
	 * records the list for the radio toggle.
	 */
	public void initEmails(final List<String> guests) {
		
		getShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				guestsFromServer = guests;
				String emails = IQUtils.getCsvStringFromList(guests);
				// A null CSV result is shown as an empty box.
				if(emails == null)
					emails = "";
				tbTo.setText(emails);
				tbTo.setEnabled(true);
			}
		});
	}
	
	protected Point getInitialSize() {
		return new Point(500, 500);
	}
	
	
	protected void okPressed() {
		HashSet<String> guestSet = new HashSet<String>();
		for(String email : tbTo.getText().split(",")) {
			email = email.trim();
			if(Pattern.matches("^(\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*\\s*[;]?\\s*\\b)*$", email))
				guestSet.add(email);
		}
		guestEmails = guestSet.toArray(new String[guestSet.size()]);
		super.okPressed();
	}
	
	/**
	 * Instance initializers like this one run before the constructor body, so the listener exists
	 * when createDialogArea attaches it.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			subject = tbSubject.getText();
			body = tbBody.getText();
		}
	};

	/**
	 * Inserts the placeholder at the caret of the target box, replacing any selected text, then
	 * gives that box focus again so typing can continue.
	 */
	private SelectionAdapter insertSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Text tb = lastFocused == null ? tbBody : lastFocused;
			String text = null;
			if(e.widget == miAddLink)
				text = GALLERY_LINK;
			else if(e.widget == miAddTitle) 
				text = GALLERY_TITLE;
			else if(e.widget == miAddKeyword)
				text = GALLERY_KEYWORD;
			else if(e.widget == miAddPass)
				text = GALLERY_PASSWORD;
			else if(e.widget == miAddSubjectCode)
				text = SUBJECT_CODE;
			else if(e.widget == miGalleryCode)
				text = GALLERY_CODE;
			
			if(text != null) {
				tb.insert(text);
				tb.setFocus();
			}
		}
	};
	
	public String[] getGuestEmails() {
		return guestEmails;
	}

	/**
	 * Returns "" instead of null when the subject was never edited, after placeholder
	 * substitution. getBody does the same for the body.
	 */
	public String getSubject() {
		return performReplacements(subject != null ? subject : "");
	}

	public String getBody() {
		return performReplacements(body != null ? body : "");
	}
	
	public boolean getEmailSubjects() {
		return emailSubjects;
	}

	/**
	 * The link is the gallery URL pattern formatted with the gallery ID. Null title, keyword or
	 * password become empty strings. quoteReplacement keeps "$" and "\" literal, so a title like
	 * "Save $5" is not read as a group reference.
	 */
	private String performReplacements(String text) {
		String tmp = text.replaceAll(GALLERY_LINK, MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY, gallery.getID()));
		tmp = tmp.replaceAll(GALLERY_TITLE, gallery.getTitle() == null ? "" : Matcher.quoteReplacement(gallery.getTitle()));
		tmp = tmp.replaceAll(GALLERY_KEYWORD, gallery.getKeyword() == null ? "" : Matcher.quoteReplacement(gallery.getKeyword()));
		tmp = tmp.replaceAll(GALLERY_PASSWORD, gallery.getPassword() == null ? "" : Matcher.quoteReplacement(gallery.getPassword()));
	
		// For subject galleries the gallery-code placeholder is left in the text, as SUBJECT_CODE
		// always is.
		if(gallery.getGalleryType() != GalleryType.SUBJECT)
			tmp = tmp.replaceAll(GALLERY_CODE, String.valueOf(gallery.getID()));
		
		return tmp;
	}
	
	
	/**
	 * Asks for a name in save mode, listing existing templates, then writes the trimmed subject
	 * and body. A template with the same name is overwritten. mkdir creates only the last
	 * directory level. I/O errors are only printed and leave loadedTempateName unchanged.
	 */
	private void saveEmailTemplate() {
		EmailNameDialog dialog = new EmailNameDialog(getShell(), (loadedTempateName != null ? loadedTempateName : ""), true, getEmailTemplates());
		if(dialog.open() == Dialog.OK) {
			Properties props = new Properties();
			props.put("subject", tbSubject.getText().trim());
			props.put("body", tbBody.getText().trim());
			try {
				if(!TEMPLATE_FOLDER.exists())
					TEMPLATE_FOLDER.mkdir();
				File f = new File(TEMPLATE_FOLDER, dialog.getName() +".properties");
				try (FileOutputStream out = new FileOutputStream(f)) {
					// The header comment written into the file is the plugin version.
					props.store(out, Activator.getVersion());
				}
				
				loadedTempateName = dialog.getName();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same name dialog in load mode. Each setText fires modifyListener, so the cached
	 * subject and body follow the loaded template.
	 */
	private void loadEmailTemplate() {
		EmailNameDialog dialog = new EmailNameDialog(getShell(), (loadedTempateName != null ? loadedTempateName : ""), false, getEmailTemplates());
		if(dialog.open() == Dialog.OK) {
			try {
				if(!TEMPLATE_FOLDER.exists())
					TEMPLATE_FOLDER.mkdir();
				File f = new File(TEMPLATE_FOLDER, dialog.getName() +".properties");
				
				Properties props = new Properties();
				try (FileInputStream in = new FileInputStream(f)) {
					props.load(in);
				}

				tbSubject.setText(props.getProperty("subject"));
				tbBody.setText(props.getProperty("body"));
				
				loadedTempateName = dialog.getName();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * listFiles returns null when the folder is missing or cannot be read. An empty array is
	 * returned instead, so the name dialog's list always gets input.
	 */
	private File[] getEmailTemplates() {
		File[] files = TEMPLATE_FOLDER.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		});

		if(files == null)
			files = new File[0];
		
		return files;
	}
}
