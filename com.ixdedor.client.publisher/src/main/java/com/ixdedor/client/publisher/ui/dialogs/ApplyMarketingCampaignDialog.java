/*
 * Specializes the shared apply dialog for a marketing campaign. It shows the campaign's name and,
 * on Apply, schedules a background job that applies that campaign to the checked galleries.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.ApplyMarketingCampaignJob;
import com.ixdedor.publisher.common.core.GalleryReference;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ApplyMarketingCampaignDialog extends AbstractApplyDialog {

    private MarketingCampaign marketingCampaign;

    public ApplyMarketingCampaignDialog(Shell shell, MarketingCampaign marketingCampaign, List<IGalleryReference> galleries) {
        super(shell, galleries);
        this.marketingCampaign = marketingCampaign;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // Must run first, because the superclass creates the two labels that are set below.
        Control c = super.createDialogArea(parent);

        setTitle("Apply Marketing Campaign");
        setMessage("Select the jobs that should be updated with this marketing campaign.");
        setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_marketing64x64.png").createImage());

        // A null campaign is accepted here and shown as None, and that null is then passed on
        // unchanged to the job in applyTo.
        nameLabel.setText(marketingCampaign == null ? "None" : marketingCampaign.getName());
        labelLabel.setText("Marketing Campaign: ");

        return c;

    }

    @Override
    public String getShellText() {
        return "Apply Marketing Campaign";
    }

    @Override
    public void applyTo(List<GalleryReference> selectedGalleries) {

        // schedule returns at once, so the dialog closes without waiting for the job.
        ApplyMarketingCampaignJob job = new ApplyMarketingCampaignJob(selectedGalleries, marketingCampaign);
        job.schedule();

    }

}
