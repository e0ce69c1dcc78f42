/*
 * Starts the workbench only after the platform instance location, which is the workspace, is in
 * place. start first calls setWorkspace, which keeps a location that is already chosen or locked,
 * and otherwise points it at a per-user directory from getWorkspaceLocation. That directory is
 * built from the operating system and a root name taken from the ixdedor_product system property,
 * or DEFAULT_WORKSPACE_ROOT when the property is missing. Once the workspace is set, the display
 * and workbench run until they are closed, and stop closes the workbench from the UI thread.
 */
package com.ixdedor.client.application;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

    /**
     * Last path segment of the workspace directory when the ixdedor_product property is unset or
     * empty.
     */
    final String DEFAULT_WORKSPACE_ROOT = "workspace";

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // A false result means no workspace could be set, so the application ends with EXIT_OK
        // without creating a display or a workbench.
        if (!setWorkspace())
            return IApplication.EXIT_OK;

        Display display = PlatformUI.createDisplay();
        try {
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            // A restart requested by the workbench is passed on as EXIT_RESTART; every other
            // return code ends normally.
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        } finally {
            // The display is disposed on every path, including when the workbench throws.
            display.dispose();
        }
    }

    @Override
    public void stop() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return;
        }
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the UI thread, so stop blocks until it finishes; the disposed
        // check skips the close when the display is already gone.
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                if (!display.isDisposed()) {
                    workbench.close();
                }
            }
        });
    }

    private boolean setWorkspace() {
        Location workspace = Platform.getInstanceLocation();

        try {
            // A location that was already set before start, or is locked, is kept as it is and
            // counts as success.
            if (workspace != null && (workspace.isSet() || workspace.isLocked())) {
                System.out.println("Bailing...: " + workspace.getURL().toString());
                return true;
            }
        } catch (IOException e) {
            Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.ixdedor.client.application", workspace.toString(), e));
        }

        File workspaceDirectory = getWorkspaceLocation();
        // With no instance location, or no user home to build a directory from, nothing is set and
        // the method reports failure.
        if (workspaceDirectory != null && workspace != null) {
            try {
                // The file URL is built from the absolute path, and false tells the platform not
                // to lock the location.
                workspace.set(new URL("file", null, workspaceDirectory.getAbsolutePath()), false);
                return true;
            } catch (IllegalStateException e) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.ixdedor.client.application", workspaceDirectory.toString(), e));
                return false;
            } catch (IOException e) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.ixdedor.client.application", workspaceDirectory.toString(), e));
                return false;
            }
        }
        return false;
    }

    /**
     * Returns a per-user directory, or null when user.home is unset on macOS and other platforms.
     * With the default root, macOS gives ~/Library/Application Support/IxdeDor/workspace.
     */
    public File getWorkspaceLocation() {

        String productWorkspace = getProductWorkspaceRoot();
        String userHome = null;
        File workspaceDirectory = null;
        if (Platform.getOS().equals(Platform.OS_MACOSX)) {

            userHome = System.getProperty("user.home");
            if (userHome != null) {
                workspaceDirectory = new File(userHome, MessageFormat.format("Library/Application Support/IxdeDor/{0}", productWorkspace));
            }

        } else if (Platform.getOS().equals(Platform.OS_WIN32)) {

            // On Windows LOCALAPPDATA is preferred; when it is unset or empty the directory goes
            // under user.home plus Application Data, for instance <home>/Application
            // Data/IxdeDor/workspace.
            userHome = System.getenv("LOCALAPPDATA");
            if (userHome == null || userHome.length() == 0) {
                userHome = System.getProperty("user.home") + "/Application Data";
            }
            if (userHome != null) {
                workspaceDirectory = new File(userHome, MessageFormat.format("IxdeDor/{0}", productWorkspace));
            }

        } else { // other platforms

            userHome = System.getProperty("user.home");
            if (userHome != null) {

                // For example, with ixdedor_product=beta this gives ~/.IxdeDor/beta.
                workspaceDirectory = new File(userHome, MessageFormat.format(".IxdeDor/{0}", productWorkspace));

            }
        }

        return workspaceDirectory;
    }

    /**
     * Returns the "ixdedor_product" system property, or the default workspace root if it is unset.
     */
    private String getProductWorkspaceRoot() {

        String property = System.getProperty("ixdedor_product");
        // An empty value is treated the same as an unset one.
        if (property != null && !"".equals(property)) {
            return property;
        }

        return DEFAULT_WORKSPACE_ROOT;
    }

}
