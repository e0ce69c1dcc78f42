/*
 * Runs the p2 update flow used at startup. It checks that the update site can be reached,
 * registers it as a known repository, loads its installable-unit groups and compares their
 * versions with the running profile. If something is newer or not installed and the install
 * resolves, it tells the user in a MessageFormDialog, with an optional whatsnew.txt section read
 * from the site. It then accepts all licenses, schedules the install job and returns STOP. The
 * job's completion callback sets the status back to CONTINUE and either reports the error or
 * restarts the workbench. Every other path ends in CONTINUE, so startup goes on, and the workbench
 * listener reads the status through getStatus while the job runs.
 */
package com.ixdedor.client.updater;

import com.ixdedor.client.application.InternetUtils;
import com.ixdedor.client.application.ListenerStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.ILicense;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.RepositoryTracker;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.ui.LicenseManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UpdateChecker {

    /**
     * A file name resolved against the update site URL by hasWhatsNew and getWhatsNew.
     */
    private static final String WHATS_NEW = "whatsnew.txt";

    /**
     * STOP only from the scheduling of the install job until its completion callback runs.
     */
    private ListenerStatus status = ListenerStatus.CONTINUE;

    private InstallOperation installOperation;

    /**
     * Kept so that the completion callback and showErrorUpdating can reach the same site.
     */
    private String updateURL = null;

    /**
     * Checks for updates and provisions them if they are available and installable.
     */
    public ListenerStatus checkForUpdates(String productName, String updateURL, IProgressMonitor monitor) {

        this.updateURL = updateURL;

        try {
            // An unreachable site is only logged as a warning: no dialog is shown, and startup
            // continues.
            if (!InternetUtils.checkUpdateSiteIsAvailable(updateURL)) {
                
                Activator.getDefault().getLog().log(
                        new Status(IStatus.WARNING, "com.ixdedor.client.updater", "Couldn't contact " + updateURL
                                + " for Update"));
                return ListenerStatus.CONTINUE;
            }

            URI updateURI = addUpdateSite(productName, updateURL, monitor);
            // Null means the URL could not be parsed or the repository could not be registered;
            // addUpdateSite has already logged why.
            if (updateURI == null) {
                return ListenerStatus.CONTINUE;
            }

            IMetadataRepository repository =
                    ProvisioningUI.getDefaultUI().loadMetadataRepository(updateURI, false,
                            new NullProgressMonitor());

            // The group query returns only installable-unit groups, such as features and products,
            // rather than every bundle in the repository.
            IQueryResult<IInstallableUnit> query =
                    repository.query(QueryUtil.createIUGroupQuery(), new NullProgressMonitor());

            Set<IInstallableUnit> units = query.toSet();
            
            // True as soon as any group is missing from the profile or has a higher version than
            // an installed unit with the same id.
            boolean weHaveSomething = hasUpdates(units);

            
            
            if (weHaveSomething && !units.isEmpty()) {

                // The operation covers every group the repository offers, not only the newer ones,
                // and is limited to this one repository.
                installOperation = getProvisioningUI().getInstallOperation(units, new URI[] { updateURI });
               
                // Resolves the provisioning plan synchronously on the calling thread.
                IStatus status = installOperation.resolveModal(monitor);

                // OK, INFO and WARNING results all continue to the install; only CANCEL and ERROR
                // stop it.
                if (status.getSeverity() != IStatus.CANCEL && status.getSeverity() != IStatus.ERROR) {
                    String message = "IxdeDor has released an update to your software.  The update will automatically be installed, and {0} will be restarted at the end of the update.";
                    if (Platform.getProduct() != null) {
                        message = MessageFormat.format(message, Platform.getProduct().getName());
                    } else {
                        message = MessageFormat.format(message, "the software");
                    }
                    
                    // Must run on the UI thread, since Display.getCurrent() is null anywhere else.
                    MessageFormDialog dialog = new MessageFormDialog(Display.getCurrent().getActiveShell(), "IxdeDor Update", null,message, MessageDialog.INFORMATION, new String[] {IDialogConstants.OK_LABEL}, 0);
                    if(hasWhatsNew(updateURL)) {
                        String whatsNew = getWhatsNew(updateURL);
                        // Passed without form tags, so the downloaded text must already be form
                        // markup; if the download fails and returns null, the dialog just leaves
                        // the section out.
                        dialog.setCustomAreaText("Whats New!", whatsNew, false);
                    }
                    // The dialog blocks until it is dismissed, so the install starts only after
                    // the user acknowledges it.
                    dialog.open();

                    Activator.getDefault().getLog().log(
                            new Status(IStatus.INFO, "com.ixdedor.client.updater",
                                    "Updates found. Total number of updates found: " + units.size()));

                    LicenseManager licenseManager = getProvisioningUI().getLicenseManager();
                    
                    // Every license of every group is accepted here, so the install job never
                    // stops to ask for one.
                    for (IInstallableUnit unit : units) {
                        Collection<ILicense> licenses = unit.getLicenses();

                        for (ILicense license : licenses) {
                            licenseManager.accept(license);
                        }

                    }

                    // The cast to ProfileModificationJob is what allows the restart policy to be
                    // set on the job.
                    ProfileModificationJob provisioningJob =
                            (ProfileModificationJob) installOperation.getProvisioningJob(null);

                    provisioningJob.setRestartPolicy(1);

                    // Marks the job as user-initiated, so the platform may show its progress to
                    // the user.
                    provisioningJob.setUser(true);
                    
                    getProvisioningUI().getOperationRunner().schedule(provisioningJob, 3);
                    
                    provisioningJob.addJobChangeListener(new JobChangeAdapter() {

                        @Override
                        public void done(final IJobChangeEvent event) {
                            // The severity is read on the job's thread; the dialogs, the
                            // preference write and the restart must run on the UI thread, hence
                            // syncExec.
                            final int severity = event.getResult().getSeverity();
                            Display.getDefault().syncExec(new Runnable() {

                                @Override
                                public void run() {

                                    // Reset first, so that preWindowClose sees CONTINUE as soon as
                                    // the job has ended, whatever the outcome.
                                    setStatus(ListenerStatus.CONTINUE);

                                    if (severity == IStatus.ERROR) {

                                        Activator.getDefault().getLog().log(event.getResult());

                                        showErrorUpdating();

                                    } else {

                                        Activator.getDefault().getLog().log(
                                                new Status(IStatus.INFO, "com.ixdedor.client.updater",
                                                        "Update Completed"));                                        

                                        // A forceReg.dat file on the site sets the application's
                                        // register preference to true before the restart.
                                        if (InternetUtils.checkFileIsAvailableOnline(updateURL,
                                                "forceReg.dat")) {
                                            Activator.getDefault().getLog().log(
                                                    new Status(IStatus.INFO, "com.ixdedor.client.updater",
                                                            "Forcing Registration."));
                                            com.ixdedor.client.application.Activator.getDefault().getPreferenceStore().setValue(
                                                    "register", true);
                                        }

                                        // The restart happens only for a result that is not an
                                        // error.
                                        PlatformUI.getWorkbench().restart();
                                    }

                                }
                            });

                        }
                    });
                    
                    // Stored as well as returned, so the listener's preWindowClose also sees STOP
                    // while the job runs.
                    setStatus(ListenerStatus.STOP);

                    return ListenerStatus.STOP;

                } else if (weHaveSomething) {

                    
                   // The plan failed to resolve or was cancelled although updates exist, so the
                   // user is told to retry with elevated rights; the method then returns CONTINUE.
                   showErrorUpdating();
                    
                }
            }

        } catch (Exception e) {
            // Any exception, including a null repository or profile, is logged, and control falls
            // through to CONTINUE.
            Activator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "com.ixdedor.client.updater", e.getMessage(), e));
        }

        return ListenerStatus.CONTINUE;

    }

    private ProvisioningUI getProvisioningUI() {

        return ProvisioningUI.getDefaultUI();
    }

    private ProvisioningSession getSession() {

        return getProvisioningUI().getSession();
    }

    private void showErrorUpdating() {

        // Both {0} placeholders get the product name, or IxdeDor when no product is defined.
        String message = "An update to the {0} Software is now available. You are receiving this message because IxdeDor could not automatically update.  If you are running Microsoft Windows, Right-click on the {0} icon and then choose \"Run as Administrator\".";
        
        if (Platform.getProduct() != null) {
            message = MessageFormat.format(message, Platform.getProduct().getName());
        } else {
            message = MessageFormat.format(message, "IxdeDor");
        }

        MessageFormDialog dialog = new MessageFormDialog(Display.getCurrent().getActiveShell(), "IxdeDor Update", null,message, MessageDialog.NONE, new String[] {IDialogConstants.OK_LABEL}, 0);
        
        if(hasWhatsNew(updateURL)) {
            String whatsNew = getWhatsNew(updateURL);
            dialog.setCustomAreaText("Whats New!", whatsNew, false);
        }
        
        dialog.open();
        
    }

    /**
     * If the URI is already known, the registered URI is reused; otherwise the site is added, with
     * productName as its nickname. A bad URI or a NullPointerException is logged, and null is
     * returned.
     */
    private URI addUpdateSite(String productName, String updateURL, IProgressMonitor monitor)
            throws ProvisionException {

        try {
            URI updateURI = URIUtil.fromString(updateURL);

            RepositoryTracker repositoryTracker = getProvisioningUI().getRepositoryTracker();

            URI[] knownRepositories = repositoryTracker.getKnownRepositories(getSession());

            for (URI knowRepo : knownRepositories) {

                // The first known repository that URIUtil considers the same URI wins, so a site
                // is never registered twice.
                if (URIUtil.sameURI(updateURI, knowRepo)) {
                    return knowRepo;
                }
            }

            repositoryTracker.addRepository(updateURI, productName, getSession());
            return updateURI;
        } catch (URISyntaxException e) {
            Activator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "com.ixdedor.client.updater",
                            "Error adding update site, syntax of the URI specified is not correct"));
        } catch (NullPointerException e) {
            Activator.getDefault().getLog().log(
                    new Status(IStatus.ERROR, "com.ixdedor.client.updater", "Error adding update site", e));         
        }

        return null;
    }

    public ListenerStatus getStatus() {

        return status;
    }

    /**
     * @param status
     */
    public void setStatus(ListenerStatus status) {

        this.status = status;
    }

    /**
     * For example, a site unit at 2.1.0 against an installed 2.0.0 gives compareTo greater than
     * zero and returns true. Equal or lower versions for every unit give false, and so does an
     * empty set.
     */
    private boolean hasUpdates(Set<IInstallableUnit> possibleNewUpdates) {

        IProfileRegistry profileRegistry =
                (IProfileRegistry) getSession().getProvisioningAgent().getService(
                        IProfileRegistry.SERVICE_NAME);

        // Uses the profile of the default ProvisioningUI, which is the one the install operation
        // modifies.
        IProfile profile = profileRegistry.getProfile(getProvisioningUI().getProfileId());

        for (IInstallableUnit unit : possibleNewUpdates) {

            IQueryResult<IInstallableUnit> installedQuery =
                    profile.query(QueryUtil.createIUQuery(unit.getId()), new NullProgressMonitor());
                                    
            // A unit with no installed counterpart counts as an update, since installing it
            // changes the profile.
            if(installedQuery.isEmpty()) {
                return true;
            }
            
            Set<IInstallableUnit> installed = installedQuery.toSet(); 

            for (IInstallableUnit installedUnit : installed) {
                /*
                 * Theoretically here we are comparing the different updates. But if we really
                 * wanted to make what is being installed as well as what is updated, it would be
                 * best to use the units list and just compare that against what would also be
                 * installed. For this we just want to see if something needs to be updated...so
                 * this is probably good enough.
                 */

                if (unit.getVersion().compareTo(installedUnit.getVersion()) > 0) {

                    return true;
                }
            }
        }

        
        return false;
    }

    
    /**
     * Only checks that the file exists on the site; the content is read separately by getWhatsNew.
     */
    public boolean hasWhatsNew(String updateURL) {
        return InternetUtils.checkFileIsAvailableOnline(updateURL, WHATS_NEW);
    }
    
    
    public String getWhatsNew(String updateURL) {

        try {
            // Declared outside the inner try so that the finally block can close whichever of the
            // two was opened; the reader is closed first.
            InputStream stream = null;
            BufferedReader reader = null;
            try {
                StringBuffer buffer = new StringBuffer();
                
                // Built by appending a slash and the file name, so a site URL that already ends in
                // a slash gives a double slash.
                URL file = new URL(updateURL+"/"+WHATS_NEW);
                URLConnection connection = file.openConnection();
                // Caching is turned off so that each call reads the current file from the site.
                connection.setUseCaches(false);
                stream = connection.getInputStream();
                
                reader = new BufferedReader(new InputStreamReader(stream));
                
                String line;
                while((line = reader.readLine()) != null) {
                    buffer.append(line);
                    buffer.append("\n");
                }
                
                // Each line is joined with \n and the ends are trimmed. A malformed URL or any I/O
                // error returns null instead, which makes the dialog omit its section.
                return buffer.toString().trim();
                
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

    }
    
    
    
}
