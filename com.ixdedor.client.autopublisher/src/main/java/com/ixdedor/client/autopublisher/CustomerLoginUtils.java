/*
 * Builds a map from customer ID to studio name by scanning the workspace folder. Each subdirectory
 * whose name passes CustomerAccountUtils.validateCustomerID counts as a customer, and its studio
 * name is read from that customer's IQPrefManager.
 */
package com.ixdedor.client.autopublisher;

import com.ixdedor.client.publisher.prefs.IQPrefManager;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.common.core.data.customer.support.CustomerAccountUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

public class CustomerLoginUtils {

	public static Map<String, String> getCustomerAccounts() {
		File workspaceFolder = new File(Constants.WORKSPACE_PATH);
		Map<String, String> data = new HashMap<String, String>();
		File[] files = workspaceFolder.listFiles(DirectoryFileFilter);
		// listFiles returns null when the folder is missing or cannot be read, and the map is then
		// returned empty.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String custID = files[i].getName();
				IQPrefManager prefs = IQPrefManager.getInstance(custID);
				String studioName = prefs.getStudioName();
				data.put(custID, studioName);
			}
			return data;
		}
		return data;
	}
	
	//
	// Workspace Support
	//

	private static FileFilter DirectoryFileFilter = new FileFilter() {
		public boolean accept(File pathName) {
			// Plain files and directories with invalid IDs are both rejected.
			if (pathName.isDirectory() && CustomerAccountUtils.validateCustomerID(pathName.getName())) {
				return true;
			}
			return false;
		}
	};
}
