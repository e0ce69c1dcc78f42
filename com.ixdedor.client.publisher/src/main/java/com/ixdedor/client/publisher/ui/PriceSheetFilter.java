/*
 * Hides price sheets that use any service ID outside a permitted list, while always showing the
 * current price sheet. The permitted Service objects are reduced to their IDs once, at
 * construction. The current sheet can be replaced through setCurrentPriceSheet before the viewer
 * refilters.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.Service;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class PriceSheetFilter extends ViewerFilter {
    private List<Integer> permitedServices;
    private PriceSheetReference currentPriceSheet;

    public PriceSheetFilter(final List<Service> permitedServices) {
        this(permitedServices, null);
    }

    public PriceSheetFilter(final List<Service> permitedServices, final PriceSheetReference currentPriceSheet) {
        this.currentPriceSheet = currentPriceSheet;

        // A null list leaves this empty, so every sheet that has at least one service ID is
        // hidden.
        this.permitedServices = new ArrayList<Integer>();
        if (permitedServices != null) {
            for (final Service service : permitedServices) {
                this.permitedServices.add(service.getID());
            }
            return;
        }
    }

    public void setCurrentPriceSheet(final PriceSheetReference currentPriceSheet) {
        this.currentPriceSheet = currentPriceSheet;
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        final PriceSheetReference ps = (PriceSheetReference) element;

        // This is an identity check, not equals, so only the very same reference object skips the
        // service test.
        if (currentPriceSheet == ps) {
            return true;
        } else {
            boolean otherLabsFound = false;

            final int[] serviceIDs = ps.getServiceIDs();
            // A null or empty ID array finds no foreign ID, so the sheet is shown.
            if (serviceIDs != null) {
                for (int i = 0; i < serviceIDs.length; i++) {
                    // One ID missing from the list is enough to reject the sheet: IDs {3, 7}
                    // against permitted {3} hide it.
                    if (!this.permitedServices.contains(serviceIDs[i])) {
                        otherLabsFound = true;
                        break;
                    }
                }
            }

            return !otherLabsFound;
        }
    }

}
