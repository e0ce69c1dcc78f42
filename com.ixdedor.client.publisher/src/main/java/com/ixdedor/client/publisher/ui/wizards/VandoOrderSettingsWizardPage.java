/*
 * Registration wizard page for order settings: it wraps a VandoOrderPreferencesPart in a titled
 * section and forwards every CustomerSettingContainer call to that part. The part reports problems
 * through setErrorMessage, which this page also uses to set completion, so any non-null message
 * makes the page incomplete. RegistrationWizard supplies the shared customer and gallery config
 * and, on finish, asks this page to write its edits into both.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.prefs.CustomerSettingContainer;
import com.ixdedor.client.publisher.prefs.VandoOrderPreferencesPart;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A page of the registration wizard. Provides fields for order settings
 */
public class VandoOrderSettingsWizardPage extends FormWizardPage implements CustomerSettingContainer
{
    private VandoOrderPreferencesPart orderPrefsPart;
    private Customer customer;

    public VandoOrderSettingsWizardPage()
    {
        super("VandoOrderSettingsWizardPage");
    }

    @Override
    public Control createWizardPageArea(Composite parent)
    {
        setTitle("IxdeDor Order Settings");
        setDescription("Please enter the data below to configure your IxdeDor Account.");
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
            "icons/iqLogo100.png"));

        Composite main = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(main);

        createOrderPreferences(main);

        // Footer note for the required-field markers, which FormWizardPage draws red when a label
        // reads "*".
        PublisherUIUtils.createLabel(main, "denotes required field", true);

        // Initial check so the page opens with the right error and completion state.
        validate();

        return main;
    }

    private void createOrderPreferences(Composite parent)
    {
        Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
        section.setText("Order Settings");
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);

        Composite main = new Composite(section, SWT.NONE);
        // The part lays out its fields on this three-column grid.
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(main);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(main);
        orderPrefsPart = new VandoOrderPreferencesPart(this, main);

        section.setClient(main);
    }

    @Override
    public void setErrorMessage(String newMessage)
    {
        super.setErrorMessage(newMessage);
        this.setPageComplete(newMessage == null);
    }

    @Override
    public void validate()
    {
        orderPrefsPart.validate();
    }

    @Override
    public void setCustomer(Customer customer, GalleryConfig galleryConfig)
    {
        this.customer = customer;
        // The null check lets this run before the page controls exist, in which case the fields
        // are not filled; RegistrationWizard calls it after creating the controls.
        if (orderPrefsPart != null)
            orderPrefsPart.updateContents(customer, galleryConfig);
    }

    @Override
    public boolean hasChanged()
    {
        // Unlike setCustomer, this and the methods below assume the part exists, so they need the
        // controls created first.
        return orderPrefsPart.hasChanged();
    }

    @Override
    public void setHasChanged(boolean hasChanged)
    {
        orderPrefsPart.setHasChanged(hasChanged);
    }

    @Override
    public void updateCustomer()
    {
        orderPrefsPart.getUpdatedCustomer();
    }

    @Override
    public void updateGalleryConfig()
    {
        orderPrefsPart.getUpdatedGalleryConfig();
    }

}
