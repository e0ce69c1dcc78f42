/*
 * Viewer filter that shows only active marketing campaigns, plus the campaign set as current even
 * when it is inactive.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class MarketingCampaignActiveFilter extends ViewerFilter
{
  private MarketingCampaign currentMarketingCampaign;
  
  /**
   * The current campaign is matched by identity, so it must be the same instance the viewer holds.
   * Any element that is not a campaign is hidden.
   */
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // Allow the currently selected Marketing Campaign even if it's inactive
    if (element != null && element == this.currentMarketingCampaign)
    {
      return true;
    }
    else if (element instanceof MarketingCampaign)
    {
      return ((MarketingCampaign) element).isActive();
    }
    
    return false;
  }
  
  public void setCurrentMarketingCampaign(MarketingCampaign currentMarketingCampaign)
  {
    this.currentMarketingCampaign = currentMarketingCampaign;
  }

}
