/*
 * Builds the logo, landing-page and optional image-option controls of a customer preferences page,
 * and maps them to and from a Customer and a GalleryConfig. The caller fills the controls with
 * updateContents, then reads them back through getUpdatedCustomer and getUpdatedGalleryConfig.
 * Every user edit calls validate on the owning container and sets hasChanged. The logo field holds
 * a pending choice: null keeps the customer's existing logo, an empty string means it was removed,
 * and any other value is the chosen file path. The two gallery checkboxes exist only when
 * showConfigOptions is true, and each method that touches them checks that flag first.
 */
package com.ixdedor.client.publisher.prefs;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.ImageCanvas;
import com.ixdedor.client.publisher.ui.WallpaperSelector;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.imaging.ImageFileFilter;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class VandoViewPreferencesPart
{
    /**
     * Pixel width shared by the logo canvas and its layout hint; with the height hint of 50 it
     * matches the "250 x 50 pixels" label.
     */
    final int WIDTH = 250;
    private Button promptForKeyword;
    private Button showContactInformation;

    private Button disableBWSepia;
    private Button disableCropping;

    private WallpaperSelector wallpaperSelector;

    private CustomerSettingContainer container;
    private Customer customer;

    private ImageCanvas imageCanvas = null;
    /**
     * Pending logo choice, applied only when getUpdatedCustomer runs; null means no logo action
     * since the last updateContents.
     */
    private String logo = null;

    /**
     * Starts true, so a newly built part reports a change until updateContents loads a customer
     * and clears it.
     */
    private boolean hasChanged = true;
    private boolean showConfigOptions;

	/**
	 * The controls are built at once, so showConfigOptions decides for good whether the gallery
	 * checkboxes exist.
	 */
	public VandoViewPreferencesPart(CustomerSettingContainer container, Composite parent, boolean showConfigOptions)
	{
		this.container = container;
		this.showConfigOptions = showConfigOptions;

		createUI(parent);
	}

    /**
     * The direct children span two columns, so each takes a full row when main uses a two-column
     * grid.
     */
    private void createUI(Composite main)
    {
        // Shared by every checkbox: re-runs the container's validation and marks the part as
        // changed.
        SelectionAdapter select = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                container.validate();
                hasChanged = true;
            }
        };

        // Inner three-column grid holding the logo label, the preview canvas, the browse and
        // remove buttons and the size hint.
        Composite compImage = new Composite(main, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).margins(0, 0).applyTo(compImage);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(compImage);

        Label lblLogo = new Label(compImage, SWT.NONE);
        lblLogo.setText("Logo");
        GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(100, SWT.DEFAULT).span(3, 2).applyTo(lblLogo);

        imageCanvas = new ImageCanvas(compImage, SWT.BORDER, WIDTH, false);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BOTTOM).hint(WIDTH, 50).span(1, 2).applyTo(imageCanvas);

        Button btnBrowseImage = new Button(compImage, SWT.PUSH | SWT.FLAT);
        btnBrowseImage.setText("...");
        btnBrowseImage.setToolTipText("Select a logo image.");
        btnBrowseImage.addSelectionListener(btnBrowseImageListener);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35, SWT.DEFAULT).applyTo(btnBrowseImage);

        Button removeButton = new Button(compImage, SWT.PUSH | SWT.FLAT);
        removeButton.setToolTipText("Remove the the logo image.");
        removeButton.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
        removeButton.addSelectionListener(removeImageListner);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(35, SWT.DEFAULT).applyTo(removeButton);

        Label labDim = new Label(compImage, SWT.NONE);
        labDim.setText("250 x 50 pixels");
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).span(2, 1).applyTo(labDim);

        // spacer label
        new Label(main, SWT.NONE).setText("");

        showContactInformation = new Button(main, SWT.CHECK);
        showContactInformation.setText("Show Contact Information On Landing Page");
        showContactInformation.addSelectionListener(select);
        GridDataFactory.swtDefaults().span(2, 1).applyTo(showContactInformation);

        promptForKeyword = new Button(main, SWT.CHECK);
        promptForKeyword.setText("Prompt for Keyword On Landing Page");
        promptForKeyword.addSelectionListener(select);
        GridDataFactory.swtDefaults().span(2, 1).applyTo(promptForKeyword);

        // When false, disableBWSepia and disableCropping stay null, which is why later methods
        // test this flag before using them.
        if (showConfigOptions)
        {

            disableBWSepia = new Button(main, SWT.CHECK);
            disableBWSepia.setText("Disable Image Options");
            disableBWSepia.addSelectionListener(select);
            GridDataFactory.swtDefaults().span(2, 1).applyTo(disableBWSepia);

            disableCropping = new Button(main, SWT.CHECK);
            disableCropping.setText("Disable Cropping");
            disableCropping.addSelectionListener(select);
            GridDataFactory.swtDefaults().span(2, 1).applyTo(disableCropping);
        }
    }

	/**
	 * Only an existing file replaces the pending logo; cancelling the dialog returns null and
	 * leaves the logo, the canvas and the changed flag as they were.
	 */
	private SelectionAdapter btnBrowseImageListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			FileDialog fd = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.OPEN | SWT.SINGLE);
			fd.setText("Select Logo Image");
			fd.setFilterExtensions(ImageFileFilter.filterExt);
			fd.setFilterNames(ImageFileFilter.filterNames);

			String selected = fd.open();
			if ((selected != null) && (new File(selected).exists()))
			{
				logo = selected;
				imageCanvas.setImage(selected);
				container.validate();
                hasChanged = true;
			}
		}
	};

    /**
     * An empty string rather than null marks an explicit removal, so getUpdatedCustomer writes the
     * empty value instead of keeping the old logo.
     */
    private SelectionListener removeImageListner = new SelectionAdapter()
    {
        public void widgetSelected(SelectionEvent e)
        {
            logo = "";
            imageCanvas.setImage(null);
            container.validate();
            hasChanged = true;
        }
    };

    /**
     * No checks are made here, so this part never blocks the container's validation.
     */
    public boolean validate()
    {
        return true;
    }

    private GalleryConfig galleryConfig;

    /**
     * Resets logo to null, so a pick that was made earlier but not saved is dropped; the changed
     * flag is cleared last, after the controls are loaded.
     */
    public void updateContents(Customer customer, GalleryConfig galleryConfig)
    {
        this.customer = customer;
        this.galleryConfig = galleryConfig;
        this.logo = null;

        promptForKeyword.setSelection(customer.getPromptForKeyword());
        showContactInformation.setSelection(customer.getShowContactInfo());

        
        if (showConfigOptions && (galleryConfig != null))
        {
            // The checkbox is the inverse of showBwAndSepia: a config that shows black-and-white
            // and sepia leaves "Disable Image Options" unchecked.
            disableBWSepia.setSelection(!galleryConfig.getShowBwAndSepia());
            disableCropping.setSelection(galleryConfig.getDisableCropping());
        }

        imageCanvas.setImage(customer.getLogo());
        hasChanged = false;
    }

    /**
     * Writes the checkbox states into the same Customer object given to updateContents and returns
     * it, or returns null if updateContents was never called.
     */
    public Customer getUpdatedCustomer()
    {
        if (customer != null)
        {
            customer.setPromptForKeyword(promptForKeyword.getSelection());
            customer.setShowContactInfo(showContactInformation.getSelection());

            // With logo still null the stored logo is written back unchanged; after a browse or
            // remove it is overwritten with the path or the empty string.
            customer.setLogo(logo != null ? logo : customer.getLogo());
        }

        return customer;
    }

    /**
     * Inverts disableBWSepia back into showBwAndSepia, mirroring updateContents; the config is
     * returned untouched, possibly null, when the flag is off or no config was loaded.
     */
    public GalleryConfig getUpdatedGalleryConfig()
    {
        if (showConfigOptions && (galleryConfig != null))
        {
            galleryConfig.setShowBwAndSepia(!disableBWSepia.getSelection());
            galleryConfig.setDisableCropping(disableCropping.getSelection());
        }

        return galleryConfig;
    }

    /**
     * True after any checkbox or logo action since the last updateContents, and also before the
     * first one.
     */
    public boolean hasChanged()
    {
        return hasChanged;
    }


    public void setHasChanged(boolean hasChanged)
    {
        this.hasChanged = hasChanged;
    }
}
