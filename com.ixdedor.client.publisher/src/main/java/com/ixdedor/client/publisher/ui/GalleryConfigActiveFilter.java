package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.data.gallery.GalleryConfig;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out gallery config specs that are no longer active
 */
public class GalleryConfigActiveFilter extends ViewerFilter {

    private GalleryConfig galleryConfig;

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // The match is by identity. Only this exact instance bypasses the active check, while an
        // equal copy is still filtered.
        if (element != null && element == this.galleryConfig) {
            return true; // always show the current gallery config even if it is inactive
        }

        if (element instanceof GalleryConfig) {
            return ((GalleryConfig) element).isActive();
        }

        // Elements that are not a GalleryConfig are always hidden.
        return false;
    }

    /**
     * Passing null removes the exception, so only active configs are shown.
     */
    public void setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
    }
}
