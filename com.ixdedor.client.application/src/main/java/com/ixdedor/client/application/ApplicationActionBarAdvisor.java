package com.ixdedor.client.application;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * This class controls the actions and the standard main menu.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

    // Actions - important to allocate these only in makeActions, and then use
    // them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private ActionFactory.IWorkbenchAction about;
    /**
     * The icons are loaded from this plug-in's bundle; a missing file leaves the action without an
     * image.
     */
    private ActionFactory.IWorkbenchAction prefs;
    private ActionFactory.IWorkbenchAction quit;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
        super(configurer);
    }

    @Override
    protected void makeActions(final IWorkbenchWindow window) {

        about = ActionFactory.ABOUT.create(window);
        about.setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.application", "icons/about.png"));

        prefs = ActionFactory.PREFERENCES.create(window);
        prefs.setImageDescriptor(Activator.imageDescriptorFromPlugin("com.ixdedor.client.application", "icons/preferences.png"));

        quit = ActionFactory.QUIT.create(window);
        // Registered actions get key bindings and are disposed with this advisor.
        register(quit);
        register(about);
        register(prefs);
    }

    @Override
    protected void fillMenuBar(IMenuManager menuBar) {

        // Contributions must target these ids, for example menu:IQ_File?after=additions, rather
        // than the standard menu ids.
        MenuManager fileMenu = new MenuManager("&File", "IQ_File"); //$NON-NLS-1$ //$NON-NLS-2$ 
        // The additions marker is where contributed items are placed, so it comes before the fixed
        // items.
        fileMenu.add(new GroupMarker("additions")); //$NON-NLS-1$ 

        // Don't add "Quit" on mac as the IDE handles it automatically
        if (!Platform.getOS().equals(Platform.OS_MACOSX)) {
            // On macOS, Quit already appears in the application menu.
            fileMenu.add(quit);
        }
        menuBar.add(fileMenu);

        MenuManager toolMenu = new MenuManager("&Tools", "IQ_Tools"); //$NON-NLS-1$ //$NON-NLS-2$ 
        toolMenu.add(new GroupMarker("additions")); //$NON-NLS-1$ 
        toolMenu.add(new Separator());
        toolMenu.add(prefs);
        menuBar.add(toolMenu);

        MenuManager iqHelpMenu = new MenuManager("&Help", "IQ_Help"); //$NON-NLS-1$ //$NON-NLS-2$ 
        iqHelpMenu.add(new GroupMarker("additions")); //$NON-NLS-1$ 
        iqHelpMenu.add(about);
        menuBar.add(iqHelpMenu);

        // In development mode there are two Help menus with the same label: ours and the standard
        // one with id help.
        if (Platform.inDevelopmentMode()) {
            // Standard Eclipse help menu, only shown in development mode.
            MenuManager helpMenu = new MenuManager("&Help", "help"); //$NON-NLS-1$ //$NON-NLS-2$
            menuBar.add(helpMenu);
        }

    }

}
