/*
 * Specializes the shared apply dialog for a gallery configuration. It shows the configuration's
 * name and, on Apply, schedules a background job that applies it to the checked galleries.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ApplyGalleryConfigJob;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ApplyGalleryConfigDialog extends AbstractApplyDialog {

    private GalleryConfig galleryConfig;

    public ApplyGalleryConfigDialog(Shell shell, GalleryConfig galleryConfig, List<IGalleryReference> galleries) {
        super(shell, galleries);
        this.galleryConfig = galleryConfig;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Must run first, because the superclass creates the two labels that are set below.
        Control c = super.createDialogArea(parent);

        setTitle("Apply Vando Setting");
        setMessage("Select the jobs that should be updated with this Vando setting.");
        setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_vando-settings64x64.png").createImage());

        // galleryConfig is dereferenced here, so it must not be null when the dialog opens.
        nameLabel.setText(galleryConfig.getName());
        labelLabel.setText("Vando Setting: ");

        return c;

    }

    @Override
    public String getShellText() {
        return "Vando Setting";
    }

    @Override
    public void applyTo(List<GalleryReference> selectedGalleries) {

        // schedule returns at once, so okPressed goes on to close the dialog while the job runs in
        // the background.
        ApplyGalleryConfigJob job = new ApplyGalleryConfigJob(selectedGalleries, galleryConfig);
        job.schedule();

    }

}
