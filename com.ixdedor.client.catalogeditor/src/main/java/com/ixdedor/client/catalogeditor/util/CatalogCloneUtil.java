/*
 * Builds deep copies of a catalog tree for the catalog editor. The catalog method calls
 * productGroup and category, which recurse into products, nodes, option groups, options,
 * attributes and background sets; every level creates fresh objects and carries over names and
 * content values but not item IDs. Each concrete subtype is chosen from the source's category
 * type, product type or runtime class and mirrored in the copy. Image references that are not
 * existing local files are fetched by download jobs from BaseCloneUtil into temporary files. Each
 * job is scheduled and the copy is returned at once; a listener writes the local path into the
 * copy only when the job ends with a FileStatus holding a non-null file.
 */
package com.ixdedor.client.catalogeditor.util;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.common.core.ui.util.BaseCloneUtil;
import com.ixdedor.common.core.data.AbstractIntegerIdentityHandleItem;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelAttributeSet;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductAttributeSet;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.option.ShipmentAttributeSet;
import com.ixdedor.common.core.data.lab.option.TextOption;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
import java.text.MessageFormat;

import org.apache.commons.codec.EncoderException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * {@link BaseCloneUtil} for {@link Catalog} and child objects
 */
@SuppressWarnings("unchecked")
public class CatalogCloneUtil extends BaseCloneUtil {

    /**
     * Copies only the name, then the product groups and categories in source order, each through
     * its own clone method, so the new catalog shares no child objects with the original.
     */
    public static Catalog catalog(Catalog catalog) {
        final Catalog c = new Catalog();
        c.setName(catalog.getName());

        for (ProductGroup pg : catalog.getProductGroups()) {
            c.getProductGroups().add(productGroup(pg));
        }
        for (Category cat : catalog.getCategories()) {
            c.getCategories().add(category(cat));
        }
        return c;

    }

    /**
     * Chooses the concrete category class from getCategoryType and casts the source to the
     * matching subtype, so a source whose type flag disagrees with its class fails with
     * ClassCastException.
     */
    public static Category category(Category category) {
        Category o = null;

        if (category.getCategoryType() == CategoryType.IMAGE) {
            o = new ImageOptionCategory();
            ImageOptionCategory imageCat = (ImageOptionCategory) category;
            // optionGroup returns a new group of the same runtime class as its argument, so the
            // cast back to ImageLevelOptionGroup holds.
            for (ImageLevelOptionGroup og : imageCat.getOptionGroups()) {
                ((ImageOptionCategory) o).getOptionGroups().add(
                    (ImageLevelOptionGroup) optionGroup(og));
            }
        }
        else if (category.getCategoryType() == CategoryType.ORDER) {
            o = new OrderOptionCategory();
            OrderOptionCategory orderCat = (OrderOptionCategory) category;
            for (OrderLevelOptionGroup og : orderCat.getOptionGroups()) {
                ((OrderOptionCategory) o).getOptionGroups().add((OrderLevelOptionGroup) optionGroup(og));
            }
        }
        else if (category.getCategoryType() == CategoryType.BACKGROUND) {
            o = new BackgroundSetCategory();
            BackgroundSetCategory backgroundSetCat = (BackgroundSetCategory) category;
            // Each background set goes through backgroundSet, which may start image downloads that
            // complete after this method returns.
            for (BackgroundSet backgroundSet : backgroundSetCat.getBackgroundSets()) {
                ((BackgroundSetCategory) o).getBackgroundSets().add(backgroundSet(backgroundSet));
            }
        }
        // The name is common to all three category kinds, so it is set once after the subtype
        // branch.
        o.setName(category.getName());

        return o;
    }

    /**
     * Recursive: nested groups are copied depth first through this same method, so the whole
     * subtree below the source group is duplicated.
     */
    public static ProductGroup productGroup(ProductGroup productGroup) {
        ProductGroup pg = new ProductGroup();
        pg.setName(productGroup.getName());

        for (ProductGroup sub : productGroup.getProductGroups()) {
            ProductGroup s = productGroup(sub);
            // The parent handle comes from the new, unsaved group rather than the source, so the
            // copied subtree points to the copy.
            s.setParentHandle(pg.getItemHandle());
            pg.getProductGroups().add(s);
        }

        // Products are added without setting a parent handle here; product builds each one
        // independently.
        for (Product product : productGroup.getProducts()) {
            Product p = product(product);
            pg.getProducts().add(p);
        }

        return pg;
    }

    /**
     * Picks the subtype from getProductType, fills in the fields specific to that subtype, then
     * copies the fields shared by all products, starts any image download and clones attributes
     * and option groups.
     */
    public static Product product(Product product) {
        Product p = null;
        // PRODUCT maps to PrintProduct, the only kind that carries width, height, rotation and
        // layout nodes.
        if (product.getProductType() == ProductType.PRODUCT) {
            PrintProduct pp = new PrintProduct();
            p = pp;
            PrintProduct existing = (PrintProduct) product;
            pp.setWidth(existing.getWidth());
            pp.setHeight(existing.getHeight());
            pp.setRotation(existing.getRotation());
            for (Node n : existing.getNodes()) {
                Node node = node(n);
                // Each cloned node is parented to the new product's handle, not to the source
                // product.
                node.setParentHandle(p.getItemHandle());
                pp.getNodes().add(node);
            }
        }
        else if (product.getProductType() == ProductType.COLLECTION) {
            // Collection products keep their minimum and maximum image counts and the include-all
            // flag.
            CollectionProduct cp = new CollectionProduct();
            CollectionProduct existing = (CollectionProduct) product;
            cp.setMaxImages(existing.getMaxImages());
            cp.setMinImages(existing.getMinImages());
            cp.setIncludeAll(existing.getIncludeAll());
            p = cp;
        }
        else if (product.getProductType() == ProductType.NON_PRINT_PRODUCT) {
            // Non-print products carry only the fields shared by all products.
            p = new NonPrintProduct();
        }

        // A final alias is needed because the anonymous job listener below must capture the
        // product it updates.
        final Product newProduct = p;
        newProduct.setDescription(product.getDescription());
        newProduct.setInternalLabID(product.getInternalLabID());
        newProduct.setLabBillingCode(product.getLabBillingCode());
        newProduct.setName(product.getName());
        newProduct.setPrice(product.getPrice());

        /* download image resource */
        if (product.getDisplayImage() != null) {
            // When the display image path names an existing local file, the path is reused without
            // downloading. Otherwise the image is downloaded from the display image URL, and when
            // that URL is null the copy is left without a display image.
            if (new File(product.getDisplayImage()).exists()) {
                newProduct.setDisplayImage(product.getDisplayImage());
            }
            else {
                if (product.getDisplayImageURL() != null) {
                    // The temporary file takes the extension that IQUtils.getFileExtention derives
                    // from the URL, so the downloaded image keeps its file type.
                    File file = createTempFile("iq-product", //$NON-NLS-1$
                        IQUtils.getFileExtention(product.getDisplayImageURL()));
                    Job j = getDownloadJob(file, product.getDisplayImageURL());

                    // Runs when the job finishes. Any result other than a FileStatus with a file
                    // leaves the display image unset.
                    j.addJobChangeListener(new JobChangeAdapter() {
                        public void done(IJobChangeEvent event) {
                            if (event.getResult() instanceof FileStatus) {
                                File f = ((FileStatus) event.getResult()).getFile();
                                if (f != null) {
                                    newProduct.setDisplayImage(f.getAbsolutePath());
                                }
                            }
                        }
                    });
                    // Eclipse jobs run asynchronously, so callers may see the new product before
                    // its display image path has been filled in.
                    j.schedule();
                }
            }
        }

        for (Attribute a : product.getAttributes()) {
            // The source product is passed, not the copy, because attribute builds download URLs
            // from the original item's handle and identifiers.
            Attribute att = attribute(product, a);
            att.setParent(p);
            newProduct.getAttributes().add(att);
        }

        for (ProductOptionGroup og : product.getOptionGroups()) {
            // The generic signature returns ProductOptionGroup directly, so no cast is needed
            // here.
            ProductOptionGroup newOG = optionGroup(og);
            newOG.setParentItem(p);
            newProduct.getOptionGroups().add(newOG);
        }
        return newProduct;
    }

    /**
     * Copies the node's name, node ID, type, geometry and rotation, then its attributes. The
     * inherited item ID is not copied.
     */
    public static Node node(Node node) {
        final Node n = new Node();
        n.setName(node.getName());
        n.setNodeID(node.getNodeID());
        n.setNodeType(node.getNodeType());
        n.setWidth(node.getWidth());
        n.setHeight(node.getHeight());
        n.setX(node.getX());
        n.setY(node.getY());
        n.setRotation(node.getRotation());

        for (Attribute a : node.getAttributes()) {
            // The source node is passed so that image attributes are downloaded from the original
            // node's resource URL.
            Attribute att = attribute(node, a);
            att.setParent(n);
            n.getAttributes().add(att);
        }
        return n;
    }

    /**
     * Non-image values are copied as they are. An image value is kept as it is when it names an
     * existing local file; otherwise it is downloaded from a URL built from the type of the owning
     * source item. A null image value leaves the copy without a value.
     */
    private static Attribute attribute(final AbstractIntegerIdentityHandleItem item,
                                       Attribute oldAttribute) {
        final Attribute att = new Attribute();
        att.setAttribute(oldAttribute.getAttribute());
        if (oldAttribute.getAttribute().getType() == AttributeValueType.IMAGE) {
            if (oldAttribute.getAttributeValue() != null) {
                if (new File(oldAttribute.getAttributeValue()).exists()) {
                    att.setAttributeValue(oldAttribute.getAttributeValue());
                }
                else {
                    // The temporary file's extension comes from the stored value, so the download
                    // keeps the image's file type.
                    File file = createTempFile("iq-att", //$NON-NLS-1$
                        IQUtils.getFileExtention(oldAttribute.getAttributeValue()));
                    try {
                        String url = null;

                        /* build the resource URL depending on the owning item */
                        if (item instanceof Product) {
                            // For products the URL template is filled with the service identifier
                            // from the item handle, the product's unique identifier and the
                            // URL-encoded attribute value.
                            url = MessageFormat.format(
                                CommonURLProvider.CATALOG_PRODUCT_RESOURCE_URL,
                                Integer.valueOf(item.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI())),
                                Integer.valueOf(item.getUniqueIdentifier()), ServerUtils.urlEncode(oldAttribute.getAttributeValue()));
                        }
                        else if (item instanceof Node) {
                            // For nodes the template takes the service and product identifiers
                            // from the node's handle, then the node ID and the encoded value.
                            url = MessageFormat.format(
                                CommonURLProvider.CATALOG_PRODUCT_NODE_RESOURCE_URL,
                                Integer.valueOf(item.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI())),
                                Integer.valueOf(item.getItemHandle().getIdentifierForURI(Product.ITEM_TYPE.getItemTypeURI())),
                                item.getID(), ServerUtils.urlEncode(oldAttribute.getAttributeValue()));
                        }
                        else if (item instanceof Option) {
                            // For options the template takes the service and product option group
                            // identifiers from the handle, then the option ID and the encoded
                            // value.
                            url = MessageFormat
                                .format(
                                    CommonURLProvider.CATALOG_OPTION_RESOURCE_URL,
                                    Integer.valueOf(item.getItemHandle().getIdentifierForURI(Service.ITEM_TYPE.getItemTypeURI())),
                                    Integer.valueOf(item.getItemHandle().getIdentifierForURI(
                                        ProductOptionGroup.ITEM_TYPE.getItemTypeURI())),
                                    item.getID(), ServerUtils.urlEncode(oldAttribute.getAttributeValue()));
                        }

                        // The URL stays null for owners that are not a Product, Node or Option, so
                        // no download is started and the attribute has no value.
                        if (url != null) {
                            Job j = getDownloadJob(file, url);

                            j.addJobChangeListener(new JobChangeAdapter() {
                                public void done(IJobChangeEvent event) {
                                    if (event.getResult() instanceof FileStatus) {
                                        File f = ((FileStatus) event.getResult()).getFile();
                                        if (f != null) {
                                            // The attribute value is replaced by the absolute path
                                            // of the downloaded file once the job completes.
                                            att.setAttributeValue(f.getAbsolutePath());
                                        }
                                    }
                                }
                            });
                            j.schedule();
                        }
                    }
                    catch (EncoderException e) {
                        // ignored
                    }
                }
            }
        }
        else {
            att.setAttributeValue(oldAttribute.getAttributeValue());
        }
        return att;
    }

    /**
     * Creates an empty group of the same class as the argument, which keeps the unchecked cast to
     * T consistent. It then copies the name, data field type, requiredness and every option.
     */
    public static <T extends OptionGroup<?>> T optionGroup(T optionGroup) {
        T og = null;

        if (optionGroup instanceof ProductOptionGroup) {
            og = (T) new ProductOptionGroup();
        }
        else if (optionGroup instanceof ImageLevelOptionGroup) {
            og = (T) new ImageLevelOptionGroup();
        }
        else if (optionGroup instanceof OrderLevelOptionGroup) {
            og = (T) new OrderLevelOptionGroup();
        }

        og.setName(optionGroup.getName());
        og.setDataFieldType(optionGroup.getDataFieldType());
        og.setRequiredness(optionGroup.getRequiredness());

        for (Option o : optionGroup.getOptions()) {
            final Option option = option(o);
            // Each option is reparented to the new group so that the copy does not point back into
            // the source tree.
            option.setParentOptionGroup(og);
            og.getOptions().add(option);
        }
        return og;
    }

    /**
     * Text options also keep their maximum length and multiline flag; every other option becomes a
     * plain Option.
     */
    public static Option option(Option option) {
        Option newOption = null;
        if (option instanceof TextOption) {
            newOption = new TextOption();
            ((TextOption) newOption).setMaxlength(((TextOption) option).getMaxlength());
            ((TextOption) newOption).setMultiline(((TextOption) option).isMultiline());
        }
        else {
            newOption = new Option();
        }
        final Option o = newOption;
        o.setName(option.getName());
        o.setPrice(option.getPrice());
        o.setValue(option.getValue());
        /* download image resource */
        if (option.getDisplayImage() != null) {
            // Same reuse-or-download rule as for product display images: an existing local path is
            // kept, otherwise the image is downloaded from the display image URL when one is set.
            if (new File(option.getDisplayImage()).exists()) {
                o.setDisplayImage(option.getDisplayImage());
            }
            else {
                if (option.getDisplayImageURL() != null) {
                    File file = createTempFile("iq-option",//$NON-NLS-1$
                        IQUtils.getFileExtention(option.getDisplayImageURL()));
                    Job j = getDownloadJob(file, option.getDisplayImageURL());
                    j.addJobChangeListener(new JobChangeAdapter() {
                        public void done(IJobChangeEvent event) {
                            File f = ((FileStatus) event.getResult()).getFile();
                            if (f != null) {
                                o.setDisplayImage(f.getAbsolutePath());
                            }
                        }
                    });
                    j.schedule();
                }
            }
        }

        for (OptionAttributeSet set : option.getAttributeSets()) {
            OptionAttributeSet os = null;
            // The attribute set subtype follows the type string of the source set. Only Node sets
            // carry an extra field, the node ID.
            if (set.getType() == "Product") {  //$NON-NLS-1$
                os = new ProductAttributeSet();
            }
            else if (set.getType() == "Node") {  //$NON-NLS-1$
                os = new NodeAttributeSet();
                ((NodeAttributeSet) os).setNodeID(((NodeAttributeSet) set).getNodeID());
            }
            else if (set.getType() == "Shipment") {  //$NON-NLS-1$
                os = new ShipmentAttributeSet();
            }
            else if (set.getType() == "Image") {  //$NON-NLS-1$
                os = new ImageLevelAttributeSet();
            }
            else if (set.getType() == "Order") {  //$NON-NLS-1$
                os = new OrderLevelAttributeSet();
            }
            for (Attribute a : set.getAttributes()) {
                // Attributes are resolved against the source option, so image downloads use the
                // option resource URL.
                Attribute att = attribute(option, a);
                att.setParent(os);
                os.getAttributes().add(att);
            }

            // The new set is linked to the new option before being added to it.
            os.setParentOption(o);
            o.getAttributeSets().add(os);
        }
        return o;
    }

    /**
     * Copies the name, price and source size, then each background. All downloads for this set
     * share one temporary directory.
     */
    public static BackgroundSet backgroundSet(BackgroundSet set) {
        final BackgroundSet bgset = new BackgroundSet();
        bgset.setName(set.getName());
        bgset.setPrice(set.getPrice());
        bgset.setSourceSize(set.getSourceSize());

        File dir = createTempDirectory("iq-bgSet");//$NON-NLS-1$

        for (Background background : set.getBackgrounds()) {
            final Background bg = new Background();
            // A background's name is treated as a local path. When no such file exists, the URL is
            // base URL, source size and file name joined by slashes; for example "bg", 800 and
            // "sky.jpg" give "bg/800/sky.jpg".
            if (!new File(background.getName()).exists()) { // downloadImage
                String url = set.getBaseUrl() + "/" + set.getSourceSize() + "/" + background.getFileName();//$NON-NLS-1$ //$NON-NLS-2$
                Job j = getDownloadJob(dir, background.getName(), url);

                j.addJobChangeListener(new JobChangeAdapter() {
                    public void done(IJobChangeEvent event) {
                        if (event.getResult() instanceof FileStatus) {
                            File f = ((FileStatus) event.getResult()).getFile();
                            if (f != null) {
                                // When the download finishes, the new background's name becomes
                                // the absolute path of the fetched file.
                                bg.setName(f.getAbsolutePath());
                            }
                        }
                    }
                });
                j.schedule();
            }
            else {
                // Only the name is carried over to the new Background.
                bg.setName(background.getName());
            }
            // Every background is linked back to the new set, whether or not its image is still
            // downloading.
            bg.setBackgroundSet(bgset);
            bgset.getBackgrounds().add(bg);
        }
        return bgset;
    }
}
