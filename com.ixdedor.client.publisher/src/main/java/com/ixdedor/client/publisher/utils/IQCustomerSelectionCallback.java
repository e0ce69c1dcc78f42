/*
 * Handles customer login for the publisher. It gathers credentials, asks the server which customer
 * accounts the username maps to, picks one and announces the login. The constructor preloads the
 * last username and, when auto-login is on, its saved password. retry shows a login dialog on the
 * UI thread and calls attemptLogin, and success then saves the credentials and loads server
 * constants. username, password and custID are shared across these calls; once custID is set it is
 * kept, and any later attemptLogin call returns false.
 */
package com.ixdedor.client.publisher.utils;

import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.session.IIQAuthenticationCallback;
import com.ixdedor.client.common.core.session.ILoginListener;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.LoginListenerExtensionLoader;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.auth.IQPasswordUtil;
import com.ixdedor.client.publisher.AccountSettings;
import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.ui.dialogs.CustomerAccountLoginDialog;
import com.ixdedor.client.publisher.ui.dialogs.CustomerSelectionDialog;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.CustomerReference;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.List;

import org.apache.http.auth.BasicUserPrincipal;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class IQCustomerSelectionCallback implements IIQAuthenticationCallback {

  private String username = null;
  private String custID = null;
  private String password = null;
  /**
   * Decides whether success saves the real password or an empty one.
   */
  private boolean remeberPassword;
  private boolean autoLoginAccount;
  /**
   * Set by attemptLogin to the authentication response once a login succeeds.
   */
  private IQRestHttpResponse response;
  private boolean success = false;

  public IQCustomerSelectionCallback() {
    this.username = AccountSettings.getInstance().getLastUser();
    remeberPassword = true;
    autoLoginAccount = AccountSettings.getInstance().getAutoLoginDefaultAccount();

    // Saved credentials are looked up under the customer URL for this username, and a two-element
    // result holds the password at index 1.
    if (!"".equals(username) && AccountSettings.getInstance().getAutoLoginDefaultAccount()) {
      String[] values = IQPasswordUtil.getSavedPassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, username));
      if (values != null && values.length == 2)
        this.password = values[1];
    }
  }

  public boolean retry() {
    // The array lets the anonymous Runnable hand back its outcome. syncExec blocks until the
    // dialog closes, so the value is set before the method returns.
    final boolean[] retryAgain = new boolean[1];
    Display.getDefault().syncExec(new Runnable() {
      public void run() {
        CustomerAccountLoginDialog dialog = new CustomerAccountLoginDialog(Display.getDefault().getActiveShell(), username, true);
        int open = dialog.open();
        if (open == Window.OK) {
          username = dialog.getUsername();
          password = dialog.getPassword();
          remeberPassword = dialog.getRememberPassword();
          autoLoginAccount = dialog.getAutoLoginAccount();
          try {
            boolean success = attemptLogin();
            if (success) {
              // The username is kept for the dialog only after a successful login.
              dialog.preserveUsername();
            }
          } catch (StatusException e) {
            e.printStackTrace();
          }
          
          // retry returns true whenever the dialog is confirmed, whether or not the login
          // succeeded, and returns false only when the dialog is closed in any other way.
          retryAgain[0] = true;
        } else
          retryAgain[0] = false;
      }
    });
    
    return retryAgain[0];
  }
  
  /**
   * The field makes this run only once per callback. Credentials are saved only when both the
   * username and the password are set; the password only when it is to be remembered.
   */
  public void success() {
	  if (!success) {
      success = true;
      if (username != null && password != null) {
        CustomerManager.getInstance().setCurrentUser(username);
        // The password is stored under the same customer URL key the constructor reads, and an
        // empty string is saved when it is not to be remembered.
        IQPasswordUtil.savePassword(MessageFormat.format(UrlProvider.URL_CUSTOMER, username), username,
            remeberPassword ? password : "");
        AccountSettings.getInstance().setAutoLoginDefaultAccount(autoLoginAccount);
      }    
  
      IQSessionManager sessionManager = IQSessionManager.getInstance();
      try {
        // Constants load only when the session manager asks for them. Failures are printed, and
        // success still counts as done.
        if (sessionManager.shouldLoadDataProvider()) {
          ServerDataProvider dataProvider = sessionManager.getServerDataProvider();
          dataProvider.loadConstants();
        }
      } catch (StatusException e) {
        e.printStackTrace();
      } catch (DeserializeException e) {
        e.printStackTrace();
      }
	  }
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public Principal getUserPrincipal() {
    // A new principal is built from the current username on each call.
    return new BasicUserPrincipal(username);
  }

  public IQRestHttpResponse getResponse() {
    return response;
  }

  public void setResponse(IQRestHttpResponse response) {
    this.response = response;
  }

  
  public boolean attemptLogin() throws StatusException {
    String url = MessageFormat.format(UrlProvider.URL_CUSTOMER_AUTH, username);
    try {
      IQRestHttpResponse response = ServerUtils.doServerGet(url);
      // If a custID is already chosen, the response is not parsed and the method returns false.
      if (response.getStatusCode() == 200 && custID == null) {
        
      ItemSerializerDeserializer serializerDeserializer =
      ItemSerializerDeserializerRegistry.INSTANCE
          .getSerializerDeserializer("json");

      // The response body is read as a JSON list of customer references.
      List<CustomerReference> customerRefs =
          serializerDeserializer.deserializeList(new IOData(null, null, UrlProvider.URL_PUB_BASE),
              CustomerReference.class, response.getResponse());

      // Exactly one account is taken automatically; with zero or several accounts, a picker opens.
      if (customerRefs.size() == 1)
      	custID = customerRefs.get(0).getCustomerID();
      else { // Show Customer picker
      	// The picker opens on the calling thread, which is the UI thread when called from retry,
      	// because that call runs inside syncExec.
      	CustomerSelectionDialog customerSelectionDialog = new CustomerSelectionDialog(Display.getDefault().getActiveShell(), customerRefs);
      	int	open = customerSelectionDialog.open();
        // Cancelling the picker leaves custID null, so the next check returns false.
        if (open == Window.OK){
        	custID = customerSelectionDialog.getCustID();
        }
      }
      // A null username or password also fails the login, even after an account is chosen.
      if (username == null || password == null || custID == null) return false;
        CustomerManager.getInstance().setCustID(custID);
        IQPrefManager.getInstance(custID);
        this.setResponse(response);

        IQSessionManager sessionManager = IQSessionManager.getInstance();    
        Service service = sessionManager.getService();
        // A service already set on the session is kept; otherwise the customer's own service is
        // set.
        if (service == null)
          sessionManager.setService(CustomerManager.getInstance().getMyService());
               
        // Now tell the world that we have logged in... 
        List<ILoginListener> listeners = LoginListenerExtensionLoader.getListeners();
        // Listeners are notified only after custID, preferences, response and service are all in
        // place.
        for (ILoginListener listener : listeners) {
          listener.loggedIn();
        }
        
        return true;
      }
      return false;
    } catch (DeserializeException e) {
      e.printStackTrace();
      return false;
    }
  }
}
