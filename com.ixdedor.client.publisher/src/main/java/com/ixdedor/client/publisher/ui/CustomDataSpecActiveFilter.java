package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.CustomDataSpec;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out custom data specs that are no longer active
 *
 */
public class CustomDataSpecActiveFilter extends ViewerFilter {

    private CustomDataSpec currentCustomDataSpec;

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The match is by identity. Only this exact instance bypasses the active check, while an
        // equal copy is still filtered by its active flag.
        if (element != null && element == this.currentCustomDataSpec) {
            return true; // always show the current custom data spec even if it is inactive
        }

        if (element instanceof CustomDataSpec) {
            return ((CustomDataSpec) element).isActive();
        }

        // Elements that are not a CustomDataSpec are always hidden.
        return false;
    }

    /**
     * Passing null removes the exception, so only active specs are shown.
     */
    public void setCurrentCustomDataSpec(CustomDataSpec currentCustomDataSpec) {
        this.currentCustomDataSpec = currentCustomDataSpec;
    }
}
