package com.ixdedor.client.publisher.exception;

import com.ixdedor.client.common.core.exception.IxdeDorException;
import com.ixdedor.client.publisher.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Exception processing utility class
 */
public abstract class IxdeDorExceptionUtil
{
	/**
	 * Handles IQ Exception.
	 * It logs the exception into log.
	 * @param ex - IQ exception to log
	 */
	public static void handleException(IxdeDorException ex)
	{
		// No shell is passed here, so this overload only logs and never shows a dialog.
		IStatus status = new Status(IStatus.ERROR, "com.ixdedor.client.publisher", ex.getMessage(), ex);
		handleException(status, null);
	}

	/**
	 * Handles IQ Exception.
	 * It logs the exception into log and shows a dialog box to user.
	 * @param ex - IQ exception to log
	 * @param shell - shell for showing a dialog box, can be null
	 */
	public static void handleException(IxdeDorException ex, Shell shell)
	{
		IStatus status = new Status(IStatus.ERROR, "com.ixdedor.client.publisher", ex.getMessage(), ex);
		handleException(status, shell);
	}

	/**
	 * Handles IQ Exception.
	 * It logs the exception and shows a dialog box to user.
	 * @param status - nested status of exception
	 * @param shell - shell for showing a dialog box, can be null to suppress dialog
	 */
	public static void handleException(final IStatus status, final Shell shell)
	{
		// Logging comes first and happens on every call, whether or not a dialog follows.
		Activator.getDefault().getLog().log(status);
		if (shell != null)
			shell.getDisplay().asyncExec(
				new Runnable()
				{
					public void run()
					{
						MessageDialog.openError(shell, "Unexpected Error", status.getMessage());
					}
				});
	}
}
