/*
 * Viewer filter that shows active price sheets, plus the sheet set as current even when it is
 * inactive.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class PriceSheetActiveFilter extends ViewerFilter
{
  private PriceSheetReference currentPriceSheet;
  
  /**
   * The current sheet is compared by identity rather than equals. Elements that are not
   * PriceSheetReference are rejected.
   */
  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // Allow the currently selected Price Sheet even if it's inactive
    if (element != null && element == this.currentPriceSheet)
    {
      return true;
    }
    else if (element instanceof PriceSheetReference)
    {
      return ((PriceSheetReference) element).isActive();
    }
    
    return false;
  }
  
  public void setCurrentPriceSheet(PriceSheetReference currentPriceSheet)
  {
    this.currentPriceSheet = currentPriceSheet;
  }

}
