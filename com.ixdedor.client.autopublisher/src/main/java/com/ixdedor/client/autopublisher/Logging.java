/*
 * Forwards statuses from the unattended publishing work to this bundle's log, and rewrites each
 * status so its message starts with the path of the file it concerns. Callers reach it through a
 * single instance that is created lazily on first use.
 */
package com.ixdedor.client.autopublisher;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Log of the auto publisher's unattended work: each entry names the hot-folder file it concerns
 * and goes to this bundle's log.
 */
public class Logging {

	private static Logging instance;

	public static Logging getInstance() {
		if (instance == null) {
			instance = new Logging();
		}
		return instance;
	}

	private Logging() {
	}

	/**
	 * Logs the status with the path of the file being published in front of its message.
	 */
	public void log(String filePath, IStatus status) {
		// Copies the severity, plugin, code and exception unchanged and only prefixes the message.
		// For example, path "in/a.jpg" and message "upload failed" are logged as "in/a.jpg: upload
		// failed".
		Activator.getDefault().getLog().log(new Status(status.getSeverity(), status.getPlugin(), status.getCode(),
				filePath + ": " + status.getMessage(), status.getException()));
	}
}
