/*
 * Specializes the shared apply dialog for a price sheet reference. It shows the sheet's name and,
 * on Apply, schedules a background job that applies it to the checked galleries. A constructor
 * flag picks between two title-area messages.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ApplyPricesheetJob;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ApplyPriceSheetDialog extends AbstractApplyDialog {

    private PriceSheetReference priceSheet;
    /**
     * When true, the message tells the user that the list holds the jobs already linked to this
     * price sheet.
     */
    private boolean showCurrentPricesheetMessage;

    public ApplyPriceSheetDialog(Shell shell, PriceSheetReference priceSheetRef, List<IGalleryReference> galleries, boolean showCurrentPricesheetMessage) {
        super(shell, galleries);
        priceSheet = priceSheetRef;
        this.showCurrentPricesheetMessage = showCurrentPricesheetMessage;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Must run first, because the superclass creates the two labels that are set below.
        Control c = super.createDialogArea(parent);

        setTitle("Apply Price Sheet");
        if (showCurrentPricesheetMessage) {
            setMessage("The list below shows all the all jobs that are currently associated with this price sheet. \n" + "Select the jobs that you would like to have updated with this price sheet.");
        } else {
            setMessage("Select the jobs that should be updated with this price sheet.");
        }
        setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_pricesheet64x64.png").createImage());

        // priceSheet is dereferenced here, so the reference passed to the constructor must not be
        // null.
        nameLabel.setText(priceSheet.getName());
        labelLabel.setText("Price Sheet: ");

        return c;

    }

    @Override
    public String getShellText() {
        return "Apply Price Sheet";
    }

    @Override
    public void applyTo(List<GalleryReference> selectedGalleries) {

        // schedule returns at once, so the dialog closes without waiting for the job.
        ApplyPricesheetJob job = new ApplyPricesheetJob(selectedGalleries, priceSheet);
        job.schedule();

    }

}
