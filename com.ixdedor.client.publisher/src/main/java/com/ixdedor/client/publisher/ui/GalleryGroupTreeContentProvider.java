/*
 * Supplies the tree structure for a gallery. A StandardGallery expands to its groups, each group
 * to one CategoryImageNode per image file it iterates over, and a List input to its own items.
 * When the gallery's only group is named "iq_default_category", the group level is skipped and the
 * images sit directly under the gallery. hasChildren and getElements both reuse getChildren, so
 * every lookup builds new node objects.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.GalleryGroup;
import com.ixdedor.publisher.common.core.StandardGallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the gallery groups tree.  If the product groups are set 
 * for gallery groups and root node will be groups, otherwise, if groups are not 
 * set, the root node will be gallery images
 *
 */
public class GalleryGroupTreeContentProvider implements ITreeContentProvider {

    /**
     * Pairs an image path with the group it was listed under, so the same file in two groups gives
     * two distinct tree items.
     */
    public class CategoryImageNode {
        GalleryGroup category;
        String file;

        protected CategoryImageNode(GalleryGroup category, String file) {
            this.category = category;
            this.file = file;
        }

        public GalleryGroup getCategory() {
            return category;
        }

        public String getFile() {
            return file;
        }

        /**
         * Equality needs the very same group instance and equal path strings. Two nodes built
         * separately for one group and file are therefore equal, even though getChildren creates
         * new objects on every call.
         */
        public boolean equals(Object obj) {
            if (obj instanceof CategoryImageNode) {
                CategoryImageNode n = (CategoryImageNode) obj;
                if (n.getCategory() == category) {
                    if (file.equals(n.getFile())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof StandardGallery) {
            StandardGallery event = (StandardGallery) parentElement;
            List<GalleryGroup> groups = event.getGroups();
            // Example: a gallery whose single group is "iq_default_category" with three files
            // shows those three files at the top level, while a gallery with two groups shows the
            // two groups.
            if (groups.size() == 1 && "iq_default_category".equals(groups.get(0).getName())) {
                return getImageNodes(groups.get(0));
            } else {
                return groups.toArray();
            }
        } else if (parentElement instanceof GalleryGroup) {
            return getImageNodes((GalleryGroup) parentElement);
        } else if (parentElement instanceof List) {
            return ((List<?>) parentElement).toArray();
        }
        return new Object[0];
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        // No parent links are kept, so every element reports a null parent.
        return null;
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        // An element has children exactly when getChildren returns a non-empty array; anything
        // other than a gallery, group or List gives false.
        if (getChildren(element).length > 0) {
            return true;
        }
        return false;
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang
     * .Object)
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    /*
     * (non-Comment)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        // do nothing
    }

    /*
     * (non-Comment)
     * @see
     * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
     * .viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // do nothing
    }

     public Object[] getImageNodes(GalleryGroup group) {
        List<CategoryImageNode> nodes = new ArrayList<CategoryImageNode>();
        for (String image : group){
            nodes.add(new CategoryImageNode(group, image));
        }
        return nodes.toArray();
    }

}
