/*
 * Orders price sheet references alphabetically by name with String.compareTo, which is
 * case-sensitive, and places null references before all others.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.util.Comparator;

public class PriceSheetListSorter implements Comparator<Object> {
    @Override
    public int compare(final Object e1, final Object e2) {
        final PriceSheetReference ps1 = (PriceSheetReference) e1;
        final PriceSheetReference ps2 = (PriceSheetReference) e2;

        // Names are not null-checked, so every non-null reference compared here needs a non-null
        // name.
        if (ps1 == null && ps2 == null)
            return 0;
        else if (ps1 == null && ps2 != null)
            return -1;
        else if (ps2 == null && ps1 != null)
            return 1;
        else
            return ps1.getName().compareTo(ps2.getName());
    }
}
