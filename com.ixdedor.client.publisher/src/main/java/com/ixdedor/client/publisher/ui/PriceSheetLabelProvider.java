/*
 * Labels each price sheet reference with its name, and appends a marker when it is the same object
 * as the gallery sheet given at construction. With the no-argument constructor, no sheet is
 * marked.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import org.eclipse.jface.viewers.LabelProvider;

public class PriceSheetLabelProvider extends LabelProvider {
    private PriceSheetReference galleryPriceSheet = null;

    public PriceSheetLabelProvider() {
    }

    public PriceSheetLabelProvider(final PriceSheetReference galleryPriceSheet) {
        this.galleryPriceSheet = galleryPriceSheet;
    }

    @Override
    public String getText(final Object element) {
        final PriceSheetReference ps = (PriceSheetReference) element;

        // String.valueOf turns a null name into "null" here, while the other branch returns the
        // null name itself.
        if (galleryPriceSheet == ps)
            return new StringBuilder(String.valueOf(ps.getName()))
                    .append("  (Current Price Sheet)")
                    .toString();
        else
            return ps.getName();
    }

}
