package com.ixdedor.client.application;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * An extension point that is non-ui based allowing UI (IDE) developers to listen to important IDE lifecycle events.
 * 
 */
public interface IWorkbenchListener {

    /**
     * Return CONTINUE to let the next listener in priority order run. Any other value stops the
     * chain for that event.
     */
    public ListenerStatus preStartup(IWorkbenchConfigurer configurer);

    public ListenerStatus preWindowOpen(IWorkbenchWindowConfigurer configurer);

    public ListenerStatus postWindowCreate(IWorkbenchWindowConfigurer configurer);

    /**
     * Returning anything but CONTINUE keeps the window open.
     */
    public ListenerStatus preWindowClose();

}
