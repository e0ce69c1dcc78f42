/*
 * Decides which gallery rows a viewer shows, using an on/off map per status and an expired flag;
 * at the start both show everything. select first hides non-draft galleries that GalleryManager
 * also holds as offline galleries. It then looks up the status in the map, and finally hides
 * expired galleries when showExpired is false. setStatusFilter and setExpireFilter change these
 * settings, which take effect when the viewer refilters.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.publisher.common.core.IGalleryReference;

import java.util.HashMap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Provides the ability to filter galleries based on gallery status and expiration.
 */
public class GalleryTableFilter extends ViewerFilter {

    private HashMap<GalleryStatus, Boolean> statusFilter;
    private boolean showExpired;

    public GalleryTableFilter(){
        this.statusFilter = new HashMap<GalleryStatus, Boolean>();
        this.statusFilter.put(GalleryStatus.DRAFT, true);
        this.statusFilter.put(GalleryStatus.DRAFT_ACTIVE, true);
        this.statusFilter.put(GalleryStatus.PENDING, true);
        this.statusFilter.put(GalleryStatus.ACTIVE, true);
        this.statusFilter.put(GalleryStatus.ARCHIVED, true);
        this.statusFilter.put(GalleryStatus.MIGRATING, true);
        this.statusFilter.put(GalleryStatus.PURGED, true);
        this.showExpired = true;
    }
    
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        IGalleryReference gallery = (IGalleryReference) element;
        
        // don't show non-draft galleries that are also held as offline galleries
        if(gallery.getGalleryStatus() != GalleryStatus.DRAFT && 
           gallery.getGalleryStatus() != GalleryStatus.DRAFT_ACTIVE && 
           GalleryManager.getInstance().containsOfflineGallery(gallery.getID()))
        {
            return false;
        }
        
        boolean show = this.statusFilter.get(gallery.getGalleryStatus());
        if (show) {
            // Example: with showExpired false and ACTIVE switched on, an expired ACTIVE gallery is
            // hidden while an unexpired one stays.
            if (!showExpired && gallery.isExpired()) {
                show = false;
            }
        }
        return show;
    }
    
    
    public void setStatusFilter(GalleryStatus status, boolean show){
        // Putting a status again replaces its earlier setting.
        this.statusFilter.put(status, show);
    }
    
    public void setExpireFilter(boolean show){
        this.showExpired = show;
    }
    

}
