/*
 * Runs the client's startup exchanges with the server for the current customer. It logs in through
 * the authentication callback supplied by CallbackExtensionLoader, reports the client's OS and
 * version, and reacts to any server message in the reply. It also shows the registration wizard
 * when needed and fetches the terms of use for display or acceptance. All of them read the
 * customer ID from CustomerManager and keep state in that customer's IQPrefManager and in the
 * application's "register" preference. Dialogs are run on the SWT display thread through syncExec
 * or asyncExec.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.session.CallbackExtensionLoader;
import com.ixdedor.client.common.core.session.IIQAuthenticationCallback;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.util.BrowserLaunch;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.ui.dialogs.FormWizardDialog;
import com.ixdedor.client.publisher.ui.dialogs.TermsDialog;
import com.ixdedor.client.publisher.ui.wizards.RegistrationWizard;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.ServerMessageType;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.PublisherClientData;

import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RegistrationManager {

	/**
	 * Returns true only when the callback ends with a 200 response, and false when no
	 * IQCustomerSelectionCallback is registered. A missing or 404 response throws ITEM_NOT_FOUND
	 * instead of returning false.
	 */
	public static boolean validateCustomer() throws StatusException {
		IQRestHttpResponse response = null;
		IIQAuthenticationCallback genericCallback = CallbackExtensionLoader.getCallback();
		if (genericCallback != null && genericCallback instanceof IQCustomerSelectionCallback) {
			IQCustomerSelectionCallback callback = (IQCustomerSelectionCallback) genericCallback;
			String username = callback.getUsername();

			// A stored non-empty username goes straight to a login attempt; otherwise the
			// callback's retry path is used.
			if (username != null && !"".equals(username)) {
				callback.attemptLogin();
				response = callback.getResponse();

			} else {
				//retry login
				callback.retry();
				response = callback.getResponse();
			}

			if (response == null || response.getStatusCode() == 404) {
				throw new StatusException(StatusException.StatusExceptionCode.ITEM_NOT_FOUND);

			} else if (response == null || response.getStatusCode() != 200) {
				response = callback.getResponse();
			}
		}

		if (response != null && response.getStatusCode() == 200) {
			return true;
		}

		return false;
	}
	
	public static boolean loadCustomerInitData() throws StatusException {
		String custID = CustomerManager.getInstance().getCustID();
		
		// Spaces are removed from the OS name and the version is appended, so "Windows 10" with
		// version "10.0" becomes "Windows10-10.0".
		String osName = System.getProperty("os.name").replace(" ", "");
		osName = new StringBuilder(osName).append("-").append(System.getProperty("os.version")).toString();
		
		PublisherClientData data = new PublisherClientData();
		data.setClientOS(osName);
		data.setClientVersion(Activator.getVersion());
		
		String url = MessageFormat.format(UrlProvider.URL_CUSTOMER_CLIENTDATA, custID);
		IQRestHttpResponse response = ServerUtils.doServerPut(url, Utils.serializeToString(data));
		if (response.getStatusCode() == 200) {
			IQPrefManager.getInstance(custID);
			HashMap<String, Object> dataMap = Utils.getMapFromJsonString(response.getResponse());
			// A 200 reply whose body does not parse into a map is reported as a failure.
			if (dataMap == null) {
				return false;
			}
				
			String messageType = (String) dataMap.get("iqMessageType");
	        String message = (String) dataMap.get("iqMessageText");
	        if (messageType != null && message != null) {
	        	// valueOf throws IllegalArgumentException if the server sends a type name that is
	        	// not in the enum.
	        	final ServerMessageType type = ServerMessageType.valueOf(messageType);
	        	// For a mandatory upgrade, syncExec blocks this thread until the message is
	        	// dismissed and the workbench is closed; handleLoadMessage is still called
	        	// afterwards.
	        	if (type == ServerMessageType.MANATORY_UPGRADE) {
	        		Display
							.getDefault()
							.syncExec(
									new Runnable() {
										public void run() {
											MessageDialog
													.openInformation(
															Display.getDefault().getActiveShell(),
															"IxdeDor Message",
															message);
											PlatformUI.getWorkbench().close();
										}
									});
	        	}
	        	// The ID is cast to Integer and unboxed into the int parameter, so the reply must
	        	// carry it as an integer.
	        	handleLoadMessage(type, (Integer) dataMap.get("iqMessageID"), message);
	        }
			return true;
		}
		return false;
	}
	
	/**
	 * The wizard is skipped when the customer is already registered, unless the "-reg" argument or
	 * the "register" preference forces it. The registered flag then records whether the wizard
	 * ended with OK. The forcing preference is cleared only on success, so a cancelled forced
	 * registration is offered again next time.
	 */
	public static boolean registerCustomer() throws StatusException {
		if (!isForceRegistration()) {
			IQPrefManager prefManager = IQPrefManager.getInstance(CustomerManager.getInstance().getCustID());
			if (prefManager.isRegistered()) {
				return true;
			}
		}
		
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		RegistrationWizard wizard = new RegistrationWizard();
		FormWizardDialog regDialog = new FormWizardDialog(shell, wizard);
		boolean r = regDialog.open() == Window.OK;
		
		IQPrefManager prefManager = IQPrefManager.getInstance(CustomerManager.getInstance().getCustID());
		prefManager.setHasRegistered(r);
		if (r) {
			com.ixdedor.client.application.Activator.getDefault().getPreferenceStore().setValue("register", false);
		}
		
		return r;
	}

	/**
	 * A message is handled only when its ID is greater than the stored one, and the stored ID is
	 * then raised, so each message shows once. For example, with 5 stored, ID 7 is shown and 7 is
	 * stored, and a later 5 or 7 is ignored. The ID is stored before the queued runnable runs.
	 * Types other than LINK and TEXT pass the check but show nothing here.
	 */
	private static void handleLoadMessage(final ServerMessageType messageType, int messageID, final String messageText) {
		if (messageID > IQPrefManager.getInitMessageID()) {
			Display.getCurrent().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if(messageType == ServerMessageType.LINK) {
						try {
							BrowserLaunch.openURL(messageText);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (messageType == ServerMessageType.TEXT) {
						MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "IxdeDor Message", messageText);
					}
				}
			});
			IQPrefManager.setInitMessageID(messageID);
		}
	}
	
	/**
	 * Only an exact "-reg" entry among the application arguments counts; otherwise the stored
	 * "register" preference decides.
	 */
	private static boolean isForceRegistration() {
		String[] args = Platform.getApplicationArgs();
		for (int i=0;i<args.length;++i) {
			if (args[i].equals("-reg")) {
				return true;
			}
		}
		
		boolean register = com.ixdedor.client.application.Activator.getDefault().getPreferenceStore().getBoolean("register");
		if(register) {
			return true;
		}
		return false;
	}
	
	/**
	 * When displayOnly is true, the show-terms URL is used and the terms are always shown.
	 * Otherwise the terms are shown only if the server says they are not yet accepted.
	 */
	public static void handleTerms(boolean displayOnly) throws StatusException {
		String custID = CustomerManager.getInstance().getCustID();
		
		String url = MessageFormat.format(displayOnly ? UrlProvider.URL_CUSTOMER_SHOW_TERMS : UrlProvider.URL_CUSTOMER_TERMS, custID);
		IQRestHttpResponse response = ServerUtils.doServerGet(url);
		if (response.getStatusCode() == 200) {
			HashMap<String, Object> dataMap = Utils.getMapFromJsonString(response.getResponse());
			Boolean terms = (Boolean) dataMap.get("terms-accepted");
			if (!terms || displayOnly) {
				final String dialogContent = (String) dataMap.get("terms-content");
				if (dialogContent != null) {
					Display.getCurrent().syncExec(new Runnable() {
						
						@Override
						public void run() {
							TermsDialog dialog = new TermsDialog(Display.getCurrent().getActiveShell(), dialogContent, !displayOnly);
							int open = dialog.open();
							if (!displayOnly) {
								// Cancelling the acceptance dialog exits the process. Any other
								// result sends a PUT with no body to the same terms URL, and a
								// failure of that PUT is only printed.
								if (open == Window.CANCEL) {
									System.exit(0);
								} else {
									try {
										ServerUtils.doServerPut(url, null);
									} catch (StatusException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
			}			
		}
	}
	
	
}
