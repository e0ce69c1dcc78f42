/*
 * Configures each workbench window and passes its lifecycle events to the workbench listeners from
 * IWorkbenchListenerExtensionReader, in their priority order. Before the window opens it sets the
 * size and the bars, lets the listeners adjust the configurer, then forces several workbench
 * preferences and prunes the preference pages. After the window is created, and again before its
 * shell closes, it asks the listeners once more. In every one of these loops, the first listener
 * that returns anything other than CONTINUE ends the loop.
 */
package com.ixdedor.client.application;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.IPreferenceConstants;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * This class controls the contents, properties and executable elements of the embedded workbench window.
 * 
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

        PlatformUI.getWorkbench().getProgressService();

        // The initial window size is 1200 by 950 pixels.
        configurer.setInitialSize(new Point(1200, 950));

        configurer.setShowCoolBar(false);
        configurer.setShowMenuBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);

        // Listeners run after the bar settings above, so they can change them, but before the
        // preference writes below, which replace any listener change to those same keys.
        List<IWorkbenchListener> listeners = IWorkbenchListenerExtensionReader.getInstance().getListeners();
        for (IWorkbenchListener listener : listeners) {
            ListenerStatus status = listener.preWindowOpen(this.getWindowConfigurer());
            if (status != ListenerStatus.CONTINUE)
                break;
        }
        PlatformUI.getPreferenceStore().setValue("SHOW_TRADITIONAL_STYLE_TABS", false);

        // Do not allow background tasks.
        PlatformUI.getPreferenceStore().setValue(IPreferenceConstants.RUN_IN_BACKGROUND, false);
        // The same key is written to the internal WorkbenchPlugin store as well as to the
        // PlatformUI store.
        WorkbenchPlugin.getDefault().getPreferenceStore().setValue(IPreferenceConstants.RUN_IN_BACKGROUND, false);

        // Show the memory monitor only in development mode.
        PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, Platform.inDevelopmentMode());

        // Remove unwanted Eclipse preference pages for a cleaner, simpler situation.
        PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
        // Only top-level pages are checked. A page whose id lacks the com.ixdedor prefix is
        // removed together with its children, while children under a kept page stay whatever their
        // id.
        IPreferenceNode[] nodes = preferenceManager.getRootSubNodes();
        for (IPreferenceNode node : nodes) {
            if (!node.getId().startsWith("com.ixdedor")) {
                preferenceManager.remove(node);
            }
        }
    }

    @Override
    public void postWindowCreate() {
        super.postWindowCreate();

        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

        // These listeners run after the superclass step, once the window exists but before it is
        // opened.
        List<IWorkbenchListener> listeners = IWorkbenchListenerExtensionReader.getInstance().getListeners();
        for (IWorkbenchListener listener : listeners) {
            ListenerStatus status = listener.postWindowCreate(configurer);
            if (status != ListenerStatus.CONTINUE)
                break;
        }
    }

    /**
     * Returning false keeps the window open. Any listener that answers other than CONTINUE vetoes
     * the close, and later listeners are not asked; with no listeners the close goes ahead.
     */
    public boolean preWindowShellClose() {
        List<IWorkbenchListener> listeners = IWorkbenchListenerExtensionReader.getInstance().getListeners();
        for (IWorkbenchListener listener : listeners) {
            ListenerStatus status = listener.preWindowClose();
            if (status != ListenerStatus.CONTINUE)
                return false;
        }
        return true;
    }
}
