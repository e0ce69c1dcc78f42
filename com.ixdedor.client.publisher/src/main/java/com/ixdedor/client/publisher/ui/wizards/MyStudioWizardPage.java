/*
 * Registration wizard page for studio details: it builds a titled section, hands its two-column
 * client to a MyStudioPart that owns the fields, and forwards the CustomerSettingContainer calls
 * to that part. Validation results arrive through setErrorMessage, which also sets page
 * completion: a null message marks the page complete and any other message marks it incomplete.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.prefs.CustomerSettingContainer;
import com.ixdedor.client.publisher.prefs.MyStudioPart;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MyStudioWizardPage extends FormWizardPage implements CustomerSettingContainer
{
    private MyStudioPart part;

    public MyStudioWizardPage()
    {
        super("MyStudioInformation");
    }

    @Override
    public Control createWizardPageArea(Composite parent)
    {
        setTitle("Studio Information");
        setDescription("Please enter the data below to configure your IxdeDor Account.");
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
            "icons/iqLogo100.png"));

        Composite main = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(main);

        Section section = getToolkit().createSection(main, Section.TITLE_BAR);
        section.setText("Studio Information");
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);

        Composite sectionClient = new Composite(section, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(sectionClient);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(sectionClient);
        // The part exists only from here on, so the delegating methods below need the page
        // controls created first; RegistrationWizard fills the page after creating the controls
        // for that reason.
        part = new MyStudioPart(this, sectionClient);

        section.setClient(sectionClient);

        // Runs the part's checks once, so the first display already shows any error and the right
        // completion state.
        validate();
        return main;
    }

    @Override
    public void validate()
    {
        part.validate();
    }

    @Override
    public void setCustomer(Customer customer, GalleryConfig galleryConfig)
    {
        // Only the customer is used; the gallery config argument is ignored, and the wizard passes
        // null for this page.
        part.updateContents(customer);
    }

    @Override
    public void updateCustomer()
    {
        part.getUpdatedCustomer();
    }

    /**
     * Empty because this page edits no gallery settings.
     */
    @Override
    public void updateGalleryConfig()
    {
    }

    @Override
    public boolean hasChanged()
    {
        return part.hasChanged();
    }

    @Override
    public void setHasChanged(boolean hasChanged)
    {
        part.setHasChanged(hasChanged);
    }

    @Override
    public void setErrorMessage(String newMessage)
    {
        super.setErrorMessage(newMessage);
        this.setPageComplete(newMessage == null);
    }

}
