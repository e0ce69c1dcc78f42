/*
 * Lets the catalog tree's filter box find products, and the option groups under them, by name, lab
 * billing code or internal lab ID, with the pattern allowed to start in the middle of a word. Any
 * other element falls back to the default PatternFilter match on its label text.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class CatalogEditorPatternFilter extends PatternFilter {

	boolean isPublisher;

	public CatalogEditorPatternFilter() {
		// With a leading wildcard, a typed pattern can match inside a word, not only at the start
		// of one.
		setIncludeLeadingWildcard(true);
	}

	@Override
	public boolean isElementVisible(Viewer viewer, Object element) {
		return super.isElementVisible(viewer, element);
	}

	@Override
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		// ProductOptionGroups are matched against their parent Product's
		// name, billing code and internal lab ID.
		if (element instanceof ProductOptionGroup) {
			ProductOptionGroup group = (ProductOptionGroup) element;
			// An option group is judged by its owning product's fields rather than its own; a null
			// parent skips them and falls through to the default label match below.
			Product parentProduct = (Product) group.getParentItem();
			if (parentProduct != null) {
				if (wordMatches(parentProduct.getName())
						|| wordMatches(parentProduct.getLabBillingCode())
						|| wordMatches(parentProduct.getInternalLabID()))
					return true;
				else
					return false;
			}
		} else if (element instanceof Product) {
			Product product = (Product) element;
			if (wordMatches(product.getName())
					|| wordMatches(product.getLabBillingCode())
					|| wordMatches(product.getInternalLabID()))
				return true;
			else
				return false;
		}
		return super.isLeafMatch(viewer, element);
	}
}
