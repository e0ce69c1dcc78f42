/*
 * Registration wizard page for view settings, built like the order page: a titled section whose
 * two-column client is handed to a VandoViewPreferencesPart, and every CustomerSettingContainer
 * call is passed straight to that part. Completion follows the error message, since
 * setErrorMessage marks the page complete only for null. On finish the wizard calls updateCustomer
 * and updateGalleryConfig so the part writes its edits into the shared objects.
 */
package com.ixdedor.client.publisher.ui.wizards;

import com.ixdedor.client.publisher.prefs.CustomerSettingContainer;
import com.ixdedor.client.publisher.prefs.VandoViewPreferencesPart;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A page of the registration wizard. Provides fields for display
 * options information
 */
public class VandoViewSettingsWizardPage extends FormWizardPage implements CustomerSettingContainer
{
    private VandoViewPreferencesPart viewPrefsPart;
    private Customer customer;

    public VandoViewSettingsWizardPage()
    {
        super("VandoSettings");
    }

    @Override
    public Control createWizardPageArea(Composite parent)
    {
        setTitle("IxdeDor View Settings");
        setDescription("Please enter the data below to configure your IxdeDor Account.");
        setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher",
            "icons/iqLogo100.png"));

        Composite main = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(main);

        createViewPreferences(main);

        Label label;
        // A blank label pads the space below the section.
        label = new Label(main, SWT.NONE);
        label.setText(" ");

        // Validates once after the part exists, so the first display shows the right state.
        validate();

        return main;
    }

    private void createViewPreferences(Composite parent)
    {
        Section section = getToolkit().createSection(parent, Section.TITLE_BAR);
        section.setText("View Settings");
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);

        Composite main = new Composite(section, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(main);
        // The part is created here, so validate and the other delegating methods need
        // createWizardPageArea to have run.
        viewPrefsPart = new VandoViewPreferencesPart(this, main, true);

        section.setClient(main);
    }

    @Override
    public void setErrorMessage(String newMessage)
    {
        super.setErrorMessage(newMessage);
        // Any non-null message leaves the page incomplete, which also disables Next and Finish
        // while this page is current.
        this.setPageComplete(newMessage == null);
    }

    @Override
    public void validate()
    {
        viewPrefsPart.validate();
    }

    @Override
    public void setCustomer(Customer customer, GalleryConfig galleryConfig)
    {
        this.customer = customer;
        // Without the part the call only stores the customer; the wizard fills the fields after
        // creating the controls.
        if (viewPrefsPart != null)
            viewPrefsPart.updateContents(customer, galleryConfig);
    }

    @Override
    public boolean hasChanged()
    {
        return viewPrefsPart.hasChanged();
    }

    @Override
    public void setHasChanged(boolean hasChanged)
    {
        viewPrefsPart.setHasChanged(hasChanged);
    }

    @Override
    public void updateCustomer()
    {
        viewPrefsPart.getUpdatedCustomer();
    }

    @Override
    public void updateGalleryConfig()
    {
        viewPrefsPart.getUpdatedGalleryConfig();
    }

}
