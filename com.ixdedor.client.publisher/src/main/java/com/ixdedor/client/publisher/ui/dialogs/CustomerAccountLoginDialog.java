/*
 * Login dialog where the user picks or types a username in a combo and enters a password, with
 * options to remember the password and set the account as default. Known usernames and their
 * remember-password flags are kept as a JSON map under the IQ_USER_DATA preference. The combo is
 * filled from that map's keys, and picking a remembered user makes setPassword load the stored
 * password into the field. okPressed copies the check-box states into fields before the dialog
 * closes; the caller reads them through the getters and may call preserveUsername to record the
 * current user.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.auth.IQPasswordUtil;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.customer.support.CustomerAccountUtils;
import com.ixdedor.common.core.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomerAccountLoginDialog extends LoginDialog {

	private CustomerComboViewer comboViewer;
	private Button autoLoginAccountButton;
	private Button rememberPassButton;
	private File workspaceFolder = new File(Constants.WORKSPACE_PATH);

	/**
	 * Copies of the check-box states taken in okPressed, so they can still be read after the
	 * widgets are disposed.
	 */
	private boolean autoLoginAccount;
	private boolean remeberPassword;

	public CustomerAccountLoginDialog(Shell parentShell, String lastLoginCustID) {
		super(parentShell, lastLoginCustID, false);
	}

	public CustomerAccountLoginDialog(Shell parentShell,
			String lastLoginCustID, boolean hasFailed) {
		super(parentShell, lastLoginCustID, hasFailed);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = new Composite(parent, 0);
		GridLayoutFactory.fillDefaults().numColumns(2)
				.extendedMargins(20, 20, 20, 5).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		new Label(main, SWT.NONE).setText("Username");

		Combo custCombo = new Combo(main, SWT.DROP_DOWN);

		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true,
				false).applyTo(custCombo);

		comboViewer = new CustomerComboViewer(custCombo, getUserNames());

		new Label(main, SWT.NONE).setText("Password");

		passText = new Text(main, SWT.BORDER | SWT.PASSWORD);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true,
				false).applyTo(passText);

		new Label(main, SWT.NONE);

		Composite options = new Composite(main, 0);
		GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true)
				.applyTo(options);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER)
				.applyTo(options);

		rememberPassButton = new Button(options, SWT.CHECK);
		// Remember Password starts checked; setPassword overrides it for each known user that gets
		// selected.
		rememberPassButton.setSelection(true);
		rememberPassButton.setText("Remember Password");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(rememberPassButton);

		autoLoginAccountButton = new Button(options, SWT.CHECK);
		autoLoginAccountButton.setText("Set as Default Account");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(autoLoginAccountButton);

		// setUsername runs before the selection listener is registered, so for a known name it
		// fills the password itself.
		if (username != null && !"".equals(username)) {
			comboViewer.setUsername(username);
		}

		// Choosing another name from the list reloads that user's stored password and remember
		// flag.
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				setPassword();
			}
		});

		custCombo.addModifyListener(modifyListener);
		passText.addModifyListener(modifyListener);
		return main;
	}

	@Override
	protected String getUserNameFromText() {
		return comboViewer.getUsername();
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes these buttons.
		this.autoLoginAccount = autoLoginAccountButton.getSelection();
		this.remeberPassword = rememberPassButton.getSelection();
		super.okPressed();
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public boolean getAutoLoginAccount() {
		return this.autoLoginAccount;
	}

	public boolean getRememberPassword() {
		return this.remeberPassword;
	}

	/**
	 * Returns the stored user map parsed from JSON, or a new empty map when the preference is
	 * unset or empty.
	 */
	private Map<String, Object> getPreservedData() {
		String data = Activator.getDefault().getPreferenceStore()
				.getString("IQ_USER_DATA");
		if (data != null && !data.equals(""))
			return Utils.getMapFromJsonString(data);

		return new HashMap<String, Object>();
	}

	private List<String> getUserNames() {
		Map<String, Object> data = getPreservedData();

		return Arrays.asList(data.keySet().toArray(new String[data.size()]));
	}

	/**
	 * Stores the current username with the remember-password choice as its value, overwriting any
	 * earlier entry for that name, and writes the whole map back as JSON.
	 */
	public void preserveUsername() {
		Map<String, Object> data = getPreservedData();

		// add current selection
		data.put(getUsername(), getRememberPassword());

		Activator
				.getDefault()
				.getPreferenceStore()
				.setValue("IQ_USER_DATA",
						Utils.serializeToString(data));
	}

	/**
	 * The remember flag counts only when the stored value is a Boolean; any other value, or a
	 * missing name, counts as false. When it is true, saved credentials are looked up by the
	 * customer URL built from the username and used only if exactly two values come back, the
	 * second being the password; if none is found, the field keeps its text.
	 */
	private void setPassword() {
		String username = comboViewer.getUsername();
		Map<String, Object> data = getPreservedData();
		Object value = data.get(username);

		boolean rememberPass = value != null && value instanceof Boolean ? (Boolean) value
				: false;

		if (rememberPass) {
			String[] values = IQPasswordUtil
					.getSavedPassword(MessageFormat.format(
							UrlProvider.URL_CUSTOMER, username));
			String pass = null;
			if (values != null && values.length == 2) {
				pass = values[1];
			}
			if (pass != null) {
				passText.setText(pass);
			}
			rememberPassButton.setSelection(true);
		} else {
			passText.setText("");
			rememberPassButton.setSelection(false);
		}
	}

	@SuppressWarnings("unused")
	private static FileFilter DirectoryFileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()
					&& CustomerAccountUtils.validateCustomerID(pathname
							.getName())) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Combo viewer over the stored usernames, sorted alphabetically, showing up to twelve rows at
	 * a time.
	 */
	class CustomerComboViewer extends ComboViewer {

		public CustomerComboViewer(Combo list, List<String> usernames) {
			super(list);
			list.setVisibleItemCount(12);
			setLabelProvider(new LabelProvider());
			setContentProvider(ArrayContentProvider.getInstance());
			setSorter(new CustomerSorter());
			setInput(usernames);
		}

		private class CustomerSorter extends ViewerSorter {
			@Override
			public int compare(Viewer viewer, Object o1, Object o2) {
				String entry1 = (String) o1;
				String entry2 = (String) o2;
				return entry1.compareTo(entry2);
			}
		}

		/**
		 * Text that passes customer ID validation is upper-cased; any other text is returned as
		 * typed.
		 */
		public String getUsername() {
			String text = getCombo().getText();
			if (CustomerAccountUtils.validateCustomerID(text)) {
				return text.toUpperCase();
			}
			return text;
		}

		/**
		 * Selects the username if present else the text is set
		 * 
		 * @param username
		 */
		public void setUsername(String username) {
			@SuppressWarnings("unchecked")
			List<String> customers = (List<String>) getInput();
			// Selecting a known name also loads its password and clears the failed-login state; an
			// unknown name is only put into the combo's text.
			if (customers.contains(username)) {
				setSelection(new StructuredSelection(username));
				setPassword();
				setHasFailed(false);
			} else {
				getCombo().setText(username);
			}
		}
	}
}
