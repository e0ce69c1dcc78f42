/*
 * Acts on the startup update decision and carries it through the later workbench lifecycle
 * callbacks. preStartup reads the application arguments. Unless the skip flag is present, it picks
 * an update site URL, taking a valid command-line override first and otherwise the product's own
 * URL, and asks an UpdateChecker to check and install. If the checker answers STOP, the product's
 * perspectives are removed from the registry. postWindowCreate then switches the first window to
 * the empty perspective and hides the progress view. The status field is shared by every callback,
 * except that preWindowClose defers to the checker's own status, which the install job resets when
 * it finishes.
 */
package com.ixdedor.client.updater;

import com.ixdedor.client.application.AbstractIxdeDorProduct;
import com.ixdedor.client.application.IWorkbenchListener;
import com.ixdedor.client.application.ListenerStatus;

import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.views.IViewDescriptor;

public class IxdeDorUpdateWorkbenchListener implements IWorkbenchListener {

    /**
     * Stays CONTINUE unless preStartup gets STOP from the checker; every callback returns it, so
     * one STOP is also reported by preWindowOpen and postWindowCreate.
     */
    private ListenerStatus status = ListenerStatus.CONTINUE;

    public static final String IQUPDATESITE_OVERRIDE_FLAG = "-iqUpdateSite";

    public static final String SKIPIQUPDATE_OVERRIDE_FLAG = "-skipIqUpdate";

    /**
     * Used with Pattern.matches, so the whole argument must match: a scheme of http, https or
     * file, then a host with at least one dot-separated part after its first label, then an
     * optional path. A host with no dot is rejected and the override is ignored.
     */
    public static final String VALID_URL_PATTERN =
            "^(http|https|file):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";

    /**
     * Stays null when the skip flag is present, which makes preWindowClose fall back to the status
     * field.
     */
    private UpdateChecker checker = null;


    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerStatus preStartup(IWorkbenchConfigurer configurer) {

        if (!isSkipUpdateSet()) {
            this.checker = new UpdateChecker();
             String url = getUpdateSiteUrl();
            // A null URL means there was no valid override and the product is not an
            // AbstractIxdeDorProduct, so no check runs and the status stays CONTINUE.
            if (url != null) {
                status = checker.checkForUpdates("IxdeDor", url,
                        new NullProgressMonitor());

            // STOP means the checker has scheduled an install job; removing the product's
            // perspectives keeps its UI from opening while the install runs.
            if(status == ListenerStatus.STOP) {
                 IPerspectiveDescriptor[] perspectives = configurer.getWorkbench().getPerspectiveRegistry()
                         .getPerspectives();
                         for (IPerspectiveDescriptor p : perspectives) {
                             // The empty perspective must survive, because postWindowCreate looks
                             // it up by this id and gives up if it cannot find it.
                             if (!p.getId().equals("com.ixdedor.client.application.perspectives.EmptyPerspective")
                                 && (p.getId().contains(
                                         "ixdedor") || p.getId().contains("IxdeDor") || p.getId().startsWith(
                                         "com.ixdedor"))) {
                                 ((PerspectiveRegistry) (configurer.getWorkbench().getPerspectiveRegistry()))
                                         .removeExtension(null, new IPerspectiveDescriptor[] { p });
                         }
                         }
                         
                         IViewDescriptor[] views = configurer.getWorkbench().getViewRegistry().getViews();
                         for (IViewDescriptor v: views){
                             if (v.getId().contains("ixdedor")) {
                             }
                         }
             }
             }
            
        }
        return status;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerStatus preWindowOpen(IWorkbenchWindowConfigurer configurer) {
        return status;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerStatus postWindowCreate(IWorkbenchWindowConfigurer configurer) {

        
        // Only a STOP from preStartup changes the window; otherwise the window opens as
        // configured.
        if(status == ListenerStatus.STOP) {
                     
            try {
                IWorkbenchPage activePage = configurer.getWindow().getActivePage();
                IPerspectiveDescriptor desc =
                        configurer.getWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(
                                "com.ixdedor.client.application.perspectives.EmptyPerspective");
                // A missing descriptor lands in the catch below, so the window opens without
                // switching perspective.
                if (desc == null) {
                    throw new ExecutionException("Perspective com.ixdedor.client.application.perspectives.EmptyPerspective cannot be found.");
                }
    
                try {
                    // Reuses the active page if there is one; otherwise a page is opened on the
                    // empty perspective with no input.
                    if (activePage != null) {
                        activePage.setPerspective(desc);
                    } else {
                        IAdaptable input = null;
                        configurer.getWindow().openPage("com.ixdedor.client.application.perspectives.EmptyPerspective", input);
                    }
    
                } catch (WorkbenchException e) {
                    throw new ExecutionException("Perspective could not be opened.", e);
                }
    
                 // The reset acts on whichever window the workbench reports as active, which is
                 // looked up separately from the configurer's window and may be null at this
                 // point.
                 IWorkbenchWindow window =
                         configurer.getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow();
                 if (window != null && window.getActivePage() != null) {
                     window.getActivePage().resetPerspective();
                 }
                 // The progress view is hidden only on the page captured at the start, so when a
                 // new page had to be opened, the view is left as it is.
                 if (window != null && activePage != null) {
                     IViewReference reference = activePage.findViewReference("org.eclipse.ui.views.ProgressView");
                     if (reference != null) {
                         activePage.hideView(reference);
                     }
                 }
    
            } catch (ExecutionException e) {
                // Failures are only printed, and the status is still returned, so startup carries
                // on.
                e.printStackTrace();
                    }

        }
        return status;
        
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerStatus preWindowClose() {

        // The checker reports STOP from when the install job is scheduled until the job's
        // completion callback resets it, so a close during the install sees STOP.
        if (checker != null) {
            return checker.getStatus();
        }
        return status;
    }

    /**
     * Returns the value after the first -iqUpdateSite flag that matches the URL pattern. A missing
     * or invalid value keeps the scan going, and the product URL is the fallback. For example, the
     * arguments -iqUpdateSite notaurl fail the pattern and yield the product's URL, or null.
     */
    private String getUpdateSiteUrl() {

        String[] args = Platform.getApplicationArgs();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(IQUPDATESITE_OVERRIDE_FLAG)) {
                if (i + 1 < args.length) {
                    String url = args[i + 1];
                    if (Pattern.matches(VALID_URL_PATTERN, url)) {
                        return url;
                    }
                }
            }
        }


        IProduct product = Platform.getProduct();
        // Only an AbstractIxdeDorProduct supplies an update site; any other product, or none,
        // gives null.
        if (product != null && product instanceof AbstractIxdeDorProduct) {
            return ((AbstractIxdeDorProduct) product).getCurrentUpdateSiteURL();
        }

        return null;
    }


    /**
     * @return true if a -skipIqUpdate application argument was set
     */
    private boolean isSkipUpdateSet() {

        // The flag counts in any position but must match exactly, including case.
        String[] args = Platform.getApplicationArgs();
        for (String arg : args) {
            if (arg.equals(SKIPIQUPDATE_OVERRIDE_FLAG)) {
                return true;
            }
        }

        return false;
    }

}
