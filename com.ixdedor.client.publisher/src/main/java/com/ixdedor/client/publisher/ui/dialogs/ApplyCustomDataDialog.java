/*
 * Specializes the shared apply dialog for a custom data spec. It shows the spec's name and, on
 * Apply, schedules a background job that applies the spec to the checked galleries.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ApplyCustomDataSpecJob;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ApplyCustomDataDialog extends AbstractApplyDialog {

    private CustomDataSpec customDataSpec;

    public ApplyCustomDataDialog(Shell shell, CustomDataSpec customDataSpec, List<IGalleryReference> galleries) {
        super(shell, galleries);
        this.customDataSpec = customDataSpec;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Must run first, because the superclass creates nameLabel and labelLabel, which are
        // filled below.
        Control c = super.createDialogArea(parent);

        setTitle("Apply Custom Data");
        setMessage("Select the jobs that should be updated with this custom data.");
        // A new image is created from the plug-in's icon file each time the dialog area is built.
        setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_custom-data64x64.png").createImage());

        // customDataSpec is dereferenced here, so it must not be null when the dialog opens.
        nameLabel.setText(customDataSpec.getName());
        labelLabel.setText("Custom Data: ");

        return c;

    }

    @Override
    public String getShellText() {
        return "Apply Custom Data";
    }

    @Override
    public void applyTo(List<GalleryReference> selectedGalleries) {

        // schedule returns at once and the job runs in the background, so the dialog closes
        // without waiting for it.
        ApplyCustomDataSpecJob job = new ApplyCustomDataSpecJob(selectedGalleries, customDataSpec);
        job.schedule();

    }

}
