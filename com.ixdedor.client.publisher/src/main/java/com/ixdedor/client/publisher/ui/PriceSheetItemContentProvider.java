/*
 * Supplies the tree structure of one price sheet to a JFace viewer. The sheet's top-level children
 * are either the items of its default category or grouping nodes for products, options and
 * backgrounds, depending on which sections the sheet has. Grouping nodes expand to the matching
 * lists, and categories, items and option categories expand to their own contents. The three
 * grouping nodes are created on the first getChildren call for a sheet and kept until inputChanged
 * clears them, so refreshes see the same node objects.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PriceSheetItemContentProvider implements ITreeContentProvider {
    /**
     * A synthetic tree node that groups one section of a sheet, so the viewer has something to
     * expand into that section's list.
     */
    public class PriceSheetDummyNode {
        public PriceSheet pricesheet;
        public DummyNodeType nodeType;

        public PriceSheetDummyNode(final PriceSheet priceSheet, final DummyNodeType nodeType) {
            this.pricesheet = priceSheet;
            this.nodeType = nodeType;
        }

        /**
         * Equality uses only the node type and ignores the sheet, and hashCode hashes the same
         * type to match.
         */
        @Override
        public boolean equals(final Object obj) {
            return obj instanceof PriceSheetDummyNode ? ((PriceSheetDummyNode) obj).nodeType == this.nodeType : false;
        }

        @Override
        public int hashCode() {
            return this.nodeType.hashCode();
        }
    }

    public static enum DummyNodeType {
        PRODUCTS,
        BACKGROUNDS,
        OPTIONS
    };

    /**
     * These stay null until getChildren first receives a PriceSheet, and inputChanged sets them
     * back to null.
     */
    private PriceSheetDummyNode productNode = null;
    private PriceSheetDummyNode backgroundNode = null;
    private PriceSheetDummyNode optionNode = null;

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        productNode = null;
        backgroundNode = null;
        optionNode = null;
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        // The top level is built exactly like the children of the input sheet.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
        if (parentElement instanceof PriceSheet) {
            final PriceSheet priceSheet = (PriceSheet) parentElement;
            List<Object> results;

            // Nodes are built only when all three are null, so later calls reuse them and keep the
            // sheet they were created with.
            if (productNode == null && backgroundNode == null && optionNode == null) {
                productNode = new PriceSheetDummyNode(priceSheet, DummyNodeType.PRODUCTS);
                backgroundNode = new PriceSheetDummyNode(priceSheet, DummyNodeType.BACKGROUNDS);
                optionNode = new PriceSheetDummyNode(priceSheet, DummyNodeType.OPTIONS);
            }

            // With default categories only, the sections present decide the layout. Backgrounds
            // alone give product and background nodes. Options alone give product and option
            // nodes. Both give product, option and background nodes, in that order. Neither gives
            // the default category's items directly, with no grouping nodes.
            if (priceSheet.containsDefaultCategoriesOnly()) {
                if (!priceSheet.getBackgroundSets().isEmpty() && priceSheet.getOptionCategories().isEmpty()) {
                    return new Object[] {
                        productNode,
                        backgroundNode
                    };
                } else if (!priceSheet.getOptionCategories().isEmpty() && priceSheet.getBackgroundSets().isEmpty()) {
                    return new Object[] {
                        productNode,
                        optionNode
                    };
                } else if (!priceSheet.getOptionCategories().isEmpty() && !priceSheet.getBackgroundSets().isEmpty()) {
                    return new Object[] {
                        productNode,
                        optionNode,
                        backgroundNode
                    };
                } else {
                    final PriceSheetCategory category = priceSheet.getCategory("iq_default_category");
                    return category != null ? category.getItems().toArray() : new Object[0];
                }
            } else {
                // With custom categories, the categories themselves take the place of a products
                // node, followed by the options node and then the backgrounds node, each only when
                // its list is non-empty.
                results = new ArrayList<Object>(priceSheet.getCategories());
                if (!priceSheet.getOptionCategories().isEmpty()) {
                    results.add(optionNode);
                }
                if (!priceSheet.getBackgroundSets().isEmpty()) {
                    results.add(backgroundNode);
                }
                return results.toArray();
            }
        } else if (parentElement instanceof PriceSheetDummyNode) {
            final PriceSheetDummyNode node = (PriceSheetDummyNode) parentElement;
            if (node.nodeType == DummyNodeType.BACKGROUNDS)
                return !node.pricesheet.getBackgroundSets().isEmpty() ? node.pricesheet.getBackgroundSets().toArray() : new Object[0];
            else if (node.nodeType == DummyNodeType.OPTIONS)
                return node.pricesheet.getOptionCategories().toArray();
            else {
                // A products node repeats the root's rule: the default category's items or,
                // failing that, all categories.
                if (node.pricesheet.containsDefaultCategoriesOnly()) {
                    final PriceSheetCategory category = node.pricesheet.getCategory("iq_default_category");
                    return category != null ? category.getItems().toArray() : new Object[0];
                } else
                    return node.pricesheet.getCategories().toArray();
            }
        } else {
            // Any other element collects children from every type it matches, so an element that
            // is both a container and an item yields its items followed by its options.
            final List<Object> results = new ArrayList<Object>();
            if (parentElement instanceof IPriceSheetItemContainer) {
                results.addAll(((IPriceSheetItemContainer) parentElement).getItems());
            }
            if (parentElement instanceof PriceSheetItem) {
                results.addAll(((PriceSheetItem) parentElement).getOptions());
            }
            if (parentElement instanceof PriceSheetOptionCategory) {
                results.addAll(((PriceSheetOptionCategory) parentElement).getOptionGroups());
            }

            return results.toArray();
        }
    }

    @Override
    public Object getParent(final Object element) {
        // Returning null tells the viewer each element's parent is unknown.
        return null;
    }

    @Override
    public boolean hasChildren(final Object element) {
        // Grouping nodes report children without checking their lists. The root only adds options
        // and backgrounds nodes whose lists are non-empty.
        if (element instanceof PriceSheetDummyNode) {
            return true;
        } else if (element instanceof PriceSheetCategory) {
            return !((PriceSheetCategory) element).getItems().isEmpty();
        } else if (element instanceof PriceSheetItem) {
            final PriceSheetItem item = (PriceSheetItem) element;

            // Options are checked first. A package with no options falls back to whether it holds
            // items.
            if (item.getOptions().size() > 0) {
                return true;
            } else if (element instanceof PriceSheetPackage) {
                return ((PriceSheetPackage) element).getItems().size() > 0 ? true : false;
            } else {
                return false;
            }
        } else if (element instanceof PriceSheetOptionCategory) {
            return ((PriceSheetOptionCategory) element).getOptionGroups().size() > 0 ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Returns null until getChildren has run on a PriceSheet, and again after inputChanged.
     */
    public PriceSheetDummyNode getBackgroundNode() {
        return backgroundNode;
    }

    public PriceSheetDummyNode getProductNode() {
        return productNode;
    }
}
