/*
 * Publishes a catalog to the server and then hands its local image files to an upload job. Before
 * serializing, run records every local image path (product and node image attributes, display
 * images, backgrounds and option images) and then rewrites those paths in the catalog to short
 * names, so recording must come before cleaning. The JSON is POSTed for a new catalog or PUT for
 * an existing one, the whole catalog is fetched back, and the recorded paths are paired with the
 * fetched items by walking both in the same traversal order. A CatalogImageUploadJob receives the
 * pairs, and run waits for it to finish.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.AttributeValueType;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.io.IQViews;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.common.io.core.SerializeException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class CatalogPublishJob extends Job {

  /**
   * Catalog endpoint under the session service's location; an update appends "/" and the catalog
   * ID to it.
   */
  protected final String url;
  private final Catalog catalog;
  /**
   * Catalog fetched back from the server after a successful save; stays null until then.
   */
  private Catalog updatedCatalog;

  public CatalogPublishJob(final Catalog catalog) {
    super("Publishing " + catalog.getName() + "...");
    this.catalog = catalog;
    url = CommonURLProvider.URL_CATALOG_BASE + IQSessionManager.getInstance().getService().getItemHandle().getLocation() + "/catalog";
  }

  @Override
  protected IStatus run(final IProgressMonitor monitor) {
    final ItemSerializerDeserializer serializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();
    try {
      // These three snapshots must be taken before cleanImagePaths, which overwrites the local
      // paths they read.
      final List<CatalogProductImageList> images = extractDisplayImages(catalog);
      final List<String> backgrounds = extractBackgroundImages(catalog);
      final List<String> optionImages = extractOptionImages(catalog); 
      // Rewrites paths of existing local files in the catalog itself, so the serialized JSON
      // carries short names instead of local file paths.
      cleanImagePaths(catalog);
      final StringWriter writer = new StringWriter();
      // Serialization writes the catalog into this StringWriter using the FullNested view, with
      // the session service attached.
      final IOData data = new IOData(new StringReader(""), writer, CommonURLProvider.URL_CATALOG_BASE, IQViews.FullNested.class);
      data.setService(IQSessionManager.getInstance().getService());

      serializer.serialize(data, catalog);
      final String catalogJson = writer.toString();

      // Keeps the existing ID for an update; after a create it is replaced by the ID taken from
      // the Location header.
      int catalogID = catalog.getID();
      // ID 0 marks a catalog not yet on the server. POST creates it, and the new ID is read from
      // the Location header. Without that header the job ends with an error status.
      if (catalog.getID() == 0) {
        final IQRestHttpResponse response = ServerUtils.doServerPost(url, catalogJson);
        final String location = response.getHeaders().get("Location");
        if (location != null) {
          final IItemHandle itemHandle = Utils.getItemHandleFromFullLocation(location);
          // The identifier of the handle parsed from the Location URL becomes the ID used for the
          // fetch below.
          catalogID = Utils.convertToInteger(itemHandle.getIdentifier());
        } else {
          return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", "Catalog creation failed: " + response.getResponse());
        }
      } else {
        final IQRestHttpResponse response = ServerUtils.doServerPut(url + "/" + catalog.getID(), catalogJson, 
              "application/json; charset=UTF-8", null);
        // A non-200 PUT is printed and the job ends with an error status.
        if (response.getStatusCode() != 200) {
          System.out.println(response.getResponse());
          return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", "Catalog update failed: " + response.getResponse());
        }
      }
      final IQSessionManager sessionManager = IQSessionManager.getInstance();
      // The fetched copy, not the edited one, is what the pairing methods walk, so the upload job
      // receives the server's items.
      updatedCatalog = sessionManager.getServerDataProvider().fetchEntireCatalog(catalogID, sessionManager.getService());

      // A null fetch skips the upload, and the job still ends with OK status.
      if (updatedCatalog != null) {
        final CatalogImageUploadJob job = new CatalogImageUploadJob(updatedCatalog,
            getPairedImages(updatedCatalog, images),
            getPairedBackgroundImages(updatedCatalog, backgrounds),
            getPairedOptionImages(updatedCatalog, optionImages));
        // The upload reports into this job's monitor as 10 ticks; join blocks until it ends, and
        // an interrupt while waiting lands in the InterruptedException handler.
        job.setProgressGroup(new SubProgressMonitor(monitor, 10), 10);
        job.schedule();
        job.join();
      }
    } catch (final SerializeException e) {
      e.printStackTrace();
      return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", e.getMessage(), e);
    } catch (final StatusException e) {
      e.printStackTrace();
      return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", e.getMessage(), e);
    } catch (final DeserializeException e) {
      e.printStackTrace();
      return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", e.getMessage(), e);
    } catch (final InterruptedException e) {
      e.printStackTrace();
      return new Status(IStatus.ERROR, "com.ixdedor.client.catalogeditor", e.getMessage(), e);
    }
    return Status.OK_STATUS;
  }

  /**
   * Null until run has fetched the catalog, so callers should read it only after the job has
   * finished.
   */
  public Catalog getUpdatedCatalog() {
    return updatedCatalog;
  }

  /**
   * Snapshots image values per product in getAllProducts order: the id (null for an unsaved
   * product with ID 0), the display image, and the value of every visible image attribute, with
   * null where the product has none. Print products also get one entry per node in the same shape.
   */
  private List<CatalogProductImageList> extractDisplayImages(final Catalog c) {
    final List<CatalogProductImageList> images = new ArrayList<CatalogProductImageList>();
    final List<Product> products = getAllProducts(c);

    final Collection<NodeLabAttribute> allNodeAttributes = getSupportedAttributes(ConstantsRegistry.getInstance().getConstants(
        NodeLabAttribute.class));
    final Collection<ProductLabAttribute> allProductAttributes = getSupportedAttributes(ConstantsRegistry.getInstance().getConstants(
        ProductLabAttribute.class));
    for (final Product p : products) {
      final CatalogProductImageList l = new CatalogProductImageList();
      images.add(l);
      l.id = (p.getID() != 0 ? p.getID() : null);
      l.displayImage = p.getDisplayImage();
      for (final ProductLabAttribute attribute : allProductAttributes) {
        final Attribute v = p.getAttribute(attribute);
        l.images.put(attribute, v != null ? v.getAttributeValue() : null);
      }
      if (p.getProductType() == ProductType.PRODUCT) {
        final PrintProduct product = (PrintProduct) p;
        for (final Node n : product.getNodes()) {
          final CatalogNodeImageList nodeList = new CatalogNodeImageList();
          l.nodes.add(nodeList);
          nodeList.id = (n.getID() != 0 ? n.getID() : null);
          for (final NodeLabAttribute attribute : allNodeAttributes) {
            final Attribute v = n.getAttribute(attribute);
            nodeList.images.put(attribute, v != null ? v.getAttributeValue() : null);
          }
        }
      }
    }

    return images;
  }

  /**
   * Keeps, in input order, only attributes that are not hidden and whose value type is IMAGE.
   */
  private <T extends AbstractLabAttribute> List<T> getSupportedAttributes(final Collection<T> attributes) {
    final List<T> filtered = new ArrayList<T>();
    for (final T labAttribute : attributes) {
      if (!labAttribute.isHidden() && labAttribute.getType() == AttributeValueType.IMAGE) {
        filtered.add(labAttribute);
      }
    }
    return filtered;
  }

  /**
   * Collects background names across every background category, set and background in catalog
   * order; getPairedBackgroundImages must walk the same order to pair them.
   */
  private List<String> extractBackgroundImages(final Catalog c) {
    final List<String> images = new ArrayList<String>();
    for (final Category cat : c.getCategories()) {
      if (cat.getCategoryType() == CategoryType.BACKGROUND) {
        final BackgroundSetCategory bgCat = (BackgroundSetCategory) cat;
        for (final BackgroundSet set : bgCat.getBackgroundSets()) {
          for (final Background bg : set.getBackgrounds()) {
            images.add(bg.getName());
          }
        }
      }
    }
    return images;
  }

  /**
   * Gathers the display image of every option of every option group in getAllProducts order; null
   * values are added too, so positions stay aligned with getPairedOptionImages.
   */
  private List<String> extractOptionImages(final Catalog c) {
    final List<String> images = new ArrayList<String>();
    final List<Product> allProducts = getAllProducts(c);
    for (final Product p : allProducts) {
      for (final ProductOptionGroup group : p.getOptionGroups()) {
        for (final Option option : group.getOptions()) {
          images.add(option.getDisplayImage());
        }
      }
    }
    return images;
  }

  /** Pairs each product, in order, with the next image list whose id is unset or matches. **/
  private Map<Product, CatalogProductImageList> getPairedImages(final Catalog c, final List<CatalogProductImageList> images) {
    final Map<Product, CatalogProductImageList> pairedImages = new LinkedHashMap<Product, CatalogProductImageList>();
    final List<Product> items = getAllProducts(c);
    // One iterator is shared across all products, so a list skipped because its id differs is
    // consumed and never offered to later products. Example: lists with ids [5, 7] and a product
    // with ID 7: list 5 is passed over and list 7 is paired, and a product after it finds no list
    // left.
    final Iterator<CatalogProductImageList> listIterator = images.iterator();
    for (final Product item : items) {
      while (listIterator.hasNext()) {
        final CatalogProductImageList imageList = listIterator.next();
        // A null id marks a list taken from a then-unsaved product, so it pairs with whichever
        // product reaches it next by position.
        if (imageList.id == null || (item.getID() == imageList.id)) {
          pairedImages.put(item, imageList);
          break;
        }
      }
    }
    return pairedImages;
  }

  /**
   * Pairs each background of the fetched catalog with the name captured at the same position,
   * keeping only names that are not null, do not start with "http" and exist as local files. Every
   * set gets a map, possibly empty.
   */
  private Map<BackgroundSet, Map<Background, String>> getPairedBackgroundImages(final Catalog c, final List<String> backgrounds) {
    final Map<BackgroundSet, Map<Background, String>> paired = new LinkedHashMap<BackgroundSet, Map<Background, String>>();
    final Iterator<String> i = backgrounds.iterator();
    for (final Category cat : c.getCategories()) {
      if (cat.getCategoryType() == CategoryType.BACKGROUND) {
        final BackgroundSetCategory bgCat = (BackgroundSetCategory) cat;
        for (final BackgroundSet set : bgCat.getBackgroundSets()) {
          final LinkedHashMap<Background, String> mapping = new LinkedHashMap<Background, String>();
          paired.put(set, mapping);
          for (final Background bg : set.getBackgrounds()) {
            // The iterator advances once per background whether or not the name is kept, which
            // keeps later positions aligned.
            if (i.hasNext()) {
              final String filename = i.next();
              if (filename != null && !filename.startsWith("http") && new File(filename).exists()) {
                mapping.put(bg, filename);
              }
            }
          }
        }
      }
    }
    return paired;
  }

  /**
   * Applies the same positional pairing to option display images, with one map per option group
   * even when nothing is kept.
   */
  private Map<ProductOptionGroup, Map<Option, String>> getPairedOptionImages(final Catalog c, final List<String> images) {
    final Map<ProductOptionGroup, Map<Option, String>> pairs = new LinkedHashMap<ProductOptionGroup, Map<Option, String>>();
    final List<Product> products = getAllProducts(c);
    final Iterator<String> iterator = images.iterator();
    for (final Product p : products) {
      for (final ProductOptionGroup group : p.getOptionGroups()) {
        final LinkedHashMap<Option, String> mapping = new LinkedHashMap<Option, String>();
        pairs.put(group, mapping);
        for (final Option o : group.getOptions()) {
          if (iterator.hasNext()) {
            final String filename = iterator.next();
            if (filename != null && !filename.startsWith("http") && new File(filename).exists()) {
              mapping.put(o, filename);
            }
          }
        }
      }
    }
    return pairs;
  }

  /**
   * Rewrites in place each image value that names an existing local file: product and option
   * display images become "display" plus the file's extension, and image attributes become the
   * attribute's lower-cased name plus extension. Null values, values starting with "http" and
   * paths of missing files are left unchanged.
   */
  private void cleanImagePaths(final Catalog c) {
    final List<Product> products = getAllProducts(c);

    final Collection<NodeLabAttribute> allNodeAttributes = getSupportedAttributes(ConstantsRegistry.getInstance().getConstants(
        NodeLabAttribute.class));
    final Collection<ProductLabAttribute> allProductAttributes = getSupportedAttributes(ConstantsRegistry.getInstance().getConstants(
        ProductLabAttribute.class));
    for (final Product item : products) {
      if (item.getDisplayImage() != null && !item.getDisplayImage().startsWith("http")) {
        final File f = new File(item.getDisplayImage());
        if (f.exists()) {
          final String name = "display" + IQUtils.getFileExtention(f.getName());
          item.setDisplayImage(name);
        }
      }
      for (final ProductLabAttribute attribute : allProductAttributes) {
        final Attribute v = item.getAttribute(attribute);
        if (v != null && v.getAttributeValue() != null && !v.getAttributeValue().startsWith("http")) {
          final File f = new File(v.getAttributeValue());
          if (f.exists()) {
            // For example, an attribute named Thumbnail that points at an existing local pic.jpg
            // becomes thumbnail followed by what IQUtils.getFileExtention returns for pic.jpg.
            final String name = attribute.getName().toLowerCase() + IQUtils.getFileExtention(f.getName());
            v.setAttributeValue(name);
          }
        }
      }
      if (item.getProductType() == ProductType.PRODUCT) {
        final PrintProduct product = (PrintProduct) item;
        for (final Node n : product.getNodes()) {
          for (final NodeLabAttribute attribute : allNodeAttributes) {
            final Attribute v = n.getAttribute(attribute);
            if (v != null && v.getAttributeValue() != null && !v.getAttributeValue().startsWith("http")) {
              final File f = new File(v.getAttributeValue());
              if (f.exists()) {
                final String name = attribute.getName().toLowerCase() + IQUtils.getFileExtention(f.getName());
                v.setAttributeValue(name);
              }
            }
          }
        }
      }
      for (final ProductOptionGroup group : item.getOptionGroups()) {
        for (final Option o : group.getOptions()) {
          if (o.getDisplayImage() != null && !o.getDisplayImage().startsWith("http")) {
            final File f = new File(o.getDisplayImage());
            if (f.exists()) {
              final String name = "display" + IQUtils.getFileExtention(f.getName());
              o.setDisplayImage(name);
            }
          }
        }
      }
    }
    // Every background name is reduced to IQUtils.getFileName of the stored name, with no "http"
    // or existence check.
    for (final Category cat : c.getCategories()) {
      if (cat.getCategoryType() == CategoryType.BACKGROUND) {
        final BackgroundSetCategory bgCat = (BackgroundSetCategory) cat;
        for (final BackgroundSet set : bgCat.getBackgroundSets()) {
          for (final Background bg : set.getBackgrounds()) {
            bg.setName(IQUtils.getFileName(bg.getName()));
          }
        }
      }
    }
  }

  /**
   * Snapshot of one product's local image values, held while the catalog is saved; a null id means
   * the product had no server ID yet.
   */
  class CatalogProductImageList {
    Integer id = null;
    String displayImage = null;
    Map<AbstractLabAttribute, String> images = new LinkedHashMap<AbstractLabAttribute, String>();
    List<CatalogNodeImageList> nodes = new ArrayList<CatalogNodeImageList>();
  }

  /**
   * Same snapshot for one node of a print product.
   */
  class CatalogNodeImageList {
    Integer id = null;
    Map<AbstractLabAttribute, String> images = new LinkedHashMap<AbstractLabAttribute, String>();
  }

  /**
   * Flattens all product groups depth first; within each group the products of its subgroups come
   * before its own. Example: group A holding product a1 and subgroup B holding b1 yields [b1, a1].
   * Every extract and pair method relies on this one order.
   */
  private List<Product> getAllProducts(final Catalog c) {
    final List<Product> products = new ArrayList<Product>();
    for (final ProductGroup pg : c.getProductGroups()) {
      getAllProducts(pg, products);
    }
    return products;
  }

  private void getAllProducts(ProductGroup pg, final List<Product> products) {
    for (ProductGroup subPG : pg.getProductGroups()) {
      getAllProducts(subPG, products);
    }
    for (Product p : pg.getProducts()) {
      products.add(p);
    }
  }

}
