/*
 * Sets up the workbench for the application. Each window gets an
 * ApplicationWorkbenchWindowAdvisor, and the first window opens the EmptyPerspective id.
 * preStartup turns on layout save and restore, ends the program when the online check fails, and
 * then gives the ordered workbench listeners their preStartup turn.
 */
package com.ixdedor.client.application;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This class controls all aspects of the embedded workbench
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

    private static final String PERSPECTIVE_ID = "com.ixdedor.client.application.perspectives.EmptyPerspective";

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }

    @Override
    public void preStartup() {
        super.preStartup();

        // Window layout and state are saved on exit and restored on the next start.
        getWorkbenchConfigurer().setSaveAndRestore(true);

        getWorkbenchConfigurer().getWorkbench().getProgressService();

        // Offline start shows the error and ends the program before any listener's preStartup
        // runs.
        if (!InternetUtils.isOnline()) {
            // The error dialog is modal, so the exit below runs only after the user dismisses it.
            MessageDialog.openError(getWorkbenchConfigurer().getWorkbench().getDisplay().getActiveShell(), "Internet Connection Error", "IxdeDor requires your computer to be connected to the internet.\n" + "Please check your internet connection and try again.\n\n"
                    + "For further assistance, contact IxdeDor support at (555) 010-0199.");
            System.exit(0);
            return;
        }

        List<IWorkbenchListener> listeners = IWorkbenchListenerExtensionReader.getInstance().getListeners();

        // Listeners run in priority order, and the first one that returns anything other than
        // CONTINUE stops the loop, so later listeners never see preStartup.
        for (IWorkbenchListener listener : listeners) {
            ListenerStatus status = listener.preStartup(this.getWorkbenchConfigurer());
            if (status != ListenerStatus.CONTINUE)
                break;
        }
    }

}
