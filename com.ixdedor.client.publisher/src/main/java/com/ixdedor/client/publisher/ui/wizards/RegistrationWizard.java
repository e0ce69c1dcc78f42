/*
 * Four-page registration wizard that edits one customer and one default gallery config, both
 * fetched from the server managers when the wizard is built. After the page controls exist,
 * createPageControls hands those shared objects to each page, and getNextPage revalidates each
 * page as it is entered. performFinish collects the page edits into the shared objects and sends
 * them back through CustomerManager and GalleryConfigManager. The first page has no previous page.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.prefs.CustomerSettingContainer;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

public class RegistrationWizard extends Wizard
{
    /**
     * Loaded at construction, before any page exists; every page receives this same instance, so
     * their edits accumulate in one object.
     */
    private Customer customer = CustomerManager.getInstance().getCustomer();
    private GalleryConfig galleryConfig = GalleryConfigManager.getInstance().getDefaultGalleryConfig();

    private AccountInformationWizardPage accountPage;
    private VandoViewSettingsWizardPage viewPage;
    private VandoOrderSettingsWizardPage orderPage;
    private MyStudioWizardPage myStudioPage;

    public RegistrationWizard()
    {
        setNeedsProgressMonitor(true);
        setWindowTitle("IxdeDor Registration");
    }

    @Override
    public void addPages()
    {
        accountPage = new AccountInformationWizardPage();
        viewPage = new VandoViewSettingsWizardPage();
        orderPage = new VandoOrderSettingsWizardPage();
        myStudioPage = new MyStudioWizardPage();

        // Display order differs from construction order: account, studio, view, order.
        addPage(accountPage);
        addPage(myStudioPage);
        addPage(viewPage);
        addPage(orderPage);
    }

    /**
     * The server is contacted only when at least one page reports a change. Each page first copies
     * its fields into the shared customer, and only the view and order pages touch the gallery
     * config. The update runs on the UI thread with no cancel. The method returns false when the
     * update fails, so the dialog stays open; otherwise it returns true and the dialog closes.
     */
    @Override
    public boolean performFinish()
    {
        if (accountPage.hasChanged() || viewPage.hasChanged() || myStudioPage.hasChanged()
            || orderPage.hasChanged())
        {
            accountPage.updateCustomer();
            viewPage.updateCustomer();
            orderPage.updateCustomer();
            myStudioPage.updateCustomer();

            viewPage.updateGalleryConfig();
            orderPage.updateGalleryConfig();

            try
            {
                getContainer().run(false, false, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException
                    {
                        monitor.beginTask("Updating Customer Information", 4);
                        monitor.worked(1);
                        // A non-OK status is wrapped so the catch below shows the error dialog,
                        // and in that case the gallery config is not sent.
                        IStatus status = CustomerManager.getInstance().updateCustomer(customer);
                        if (!status.isOK())
                            throw new InvocationTargetException(new CoreException(status));
                        GalleryConfigManager.getInstance().modifyGalleryConfig(null, galleryConfig);
                        monitor.done();
                    }
                });
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
                MessageDialog.openError(getShell(), "IxdeDor Registration",
                    "The customer information could not be updated.");
                return false;
            }
            catch (InterruptedException e)
            {
                // An interruption falls through to return true, which closes the dialog.
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {
        IWizardPage nextPage = super.getNextPage(page);

        // Revalidating on entry lets the next page recompute its error message and completion from
        // shared data that earlier pages may have changed.
        if (nextPage instanceof CustomerSettingContainer)
        {
            ((CustomerSettingContainer) nextPage).validate();
        }

        return nextPage;
    }

    @Override
    public void createPageControls(Composite pageContainer)
    {
        // Pages build their parts only when their controls are created, so the shared data can be
        // pushed in only after super has created them; the account and studio pages get null
        // instead of the gallery config.
        super.createPageControls(pageContainer);

        accountPage.setCustomer(customer, null);
        viewPage.setCustomer(customer, galleryConfig);
        orderPage.setCustomer(customer, galleryConfig);
        myStudioPage.setCustomer(customer, null);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page)
    {
        // Returning null makes the first page report no previous page, so Back stays disabled
        // there.
        if (accountPage == page)
        {
            return null;
        }
        return super.getPreviousPage(page);
    }

    public Customer getCustomer()
    {
        return customer;
    }
}
