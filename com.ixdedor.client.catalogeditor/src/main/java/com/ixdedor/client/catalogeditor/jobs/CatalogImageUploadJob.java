/*
 * Uploads a catalog's images to the server's catalog publish endpoint as an Eclipse background
 * job: product display images, product and node attribute images, green-screen backgrounds and
 * option images. run first GETs a publish spec from publishBaseURL to learn the target pixel size
 * for each kind of image. It then walks the product, background-set and option-group maps in that
 * order, passing each file to one of the upload helpers. Each helper reads the file, hashes it,
 * resizes it, hashes the result and PUTs it. Cancellation is polled between items, and however run
 * exits, a garbage-collection job is scheduled and the monitor is closed.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.Background;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.imaging.IQImage;
import com.ixdedor.common.imaging.ImageFactory;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CatalogImageUploadJob extends Job {

    /**
     * Product to its local image paths; display and attribute paths are filtered by shouldUpload,
     * so remote or missing files are skipped.
     */
    private Map<Product, CatalogPublishJob.CatalogProductImageList> pairedProductImages = null;
    /**
     * Background set to background to local path; these entries bypass shouldUpload, so each value
     * must be a non-null path to a readable local image.
     */
    private Map<BackgroundSet, Map <Background, String>> pairedBackgroundImages = null;
    private Map<ProductOptionGroup, Map<Option, String>> pairedOptionImages = null;
    private Catalog catalog;
    private String publishBaseURL;

    public CatalogImageUploadJob(final Catalog catalog,
            Map<Product, CatalogPublishJob.CatalogProductImageList> map,
            Map<BackgroundSet, Map <Background, String>> pairedBackgroundImages,
            Map<ProductOptionGroup, Map<Option, String>> pairedOptionImages) {
        super("Catalog Product Images Upload: " + catalog.getName());
        this.pairedProductImages = map;
        this.pairedBackgroundImages = pairedBackgroundImages;
        this.pairedOptionImages = pairedOptionImages;
        this.catalog = catalog;
        // Fixed at construction from the session's current service location; the spec GET and
        // every PUT URL are built from it, so a session switch after construction has no effect on
        // this job.
        this.publishBaseURL = CommonURLProvider.CATALOG_PUBLISH_SPEC
                + IQSessionManager.getInstance().getService().getItemHandle()
                        .getLocation();
    }

    @Override
    public boolean belongsTo(Object family) {
        // Joins the "IQ_JOBS" family so job-manager calls that find, join or cancel by family
        // include this job.
        if ("IQ_JOBS".equals(family)) {
            return true;
        }
        return false;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        HashMap<String, Object> publishSpec;
        // Counts map keys, not images, so the progress budget is three units per product,
        // background set or option group, while each upload reports two. For example, a product
        // with a display image and two resource images reports 6 units against its 3.
        int total = pairedProductImages.size() + pairedBackgroundImages.size()
                + pairedOptionImages.size();
        monitor.beginTask("Image Preparation", total * 3);
        // Checked before the network request, so a job cancelled while queued makes no server
        // call.
        checkCanceled(monitor);
        try {
            // Each spec key must be present with an Integer value. A missing key unboxes null, and
            // the resulting runtime exception is not one of the two caught below, so it leaves run
            // after the finally block.
            publishSpec = requestPublishSpec();
            final int productFullImageSize = (Integer) publishSpec
                    .get("productDisplay");
            final int productResourceThumbSize = (Integer) publishSpec
                    .get("productResource");
            final int nodeResourceThumbSize = (Integer) publishSpec
                    .get("productNodeResource");
            final int backgroundImageSize = (Integer) publishSpec
                    .get("greenScreenBackground");
            // The image number is passed as a string so MessageFormat applies no digit grouping.
            // For example, "Preparing image (3 of 7): Mug". imageNum advances once per product but
            // once per background or option image, so it can pass total.
            final String monitorTaskName = "Preparing image ({0} of "
                    + Integer.toString(total) + "): {1}";
            int imageNum = 1;
            for (Product product : pairedProductImages.keySet()) {
                CatalogPublishJob.CatalogProductImageList catalogImages = pairedProductImages
                        .get(product);
                monitor.setTaskName(MessageFormat.format(monitorTaskName,
                        Integer.toString(imageNum++), product.getName()));
                // Send the images in the model up to the
                // server.
                if (shouldUpload(catalogImages.displayImage)) {
                    uploadProductImage(monitor, product, new File(catalogImages.displayImage),
                            productFullImageSize);
                }
                for (AbstractLabAttribute attribute : catalogImages.images
                        .keySet()) {
                    String fileName = catalogImages.images.get(attribute);
                    if (shouldUpload(fileName)) {
                        uploadProductResource(monitor, product, new File(fileName),
                                attribute, productResourceThumbSize);
                    }
                }
                // Only PRODUCT-type products are cast to PrintProduct and get node images. Nodes
                // are paired with catalogImages.nodes by position: the i-th node takes the i-th
                // list. Nodes beyond the end of the list get nothing, and extra lists are ignored.
                if (product.getProductType() == ProductType.PRODUCT) {
                    PrintProduct printProduct = (PrintProduct) product;
                    Iterator<CatalogPublishJob.CatalogNodeImageList> iterator = catalogImages.nodes
                            .iterator();
                    for (Node node : printProduct.getNodes()) {
                        if (iterator.hasNext()) {
                            CatalogPublishJob.CatalogNodeImageList catalogNodeImages = iterator
                                    .next();
                            for (AbstractLabAttribute attribute : catalogNodeImages.images
                                    .keySet()) {
                                String fileName = catalogNodeImages.images
                                        .get(attribute);
                                if (shouldUpload(fileName)) {
                                    uploadNodeResource(monitor, product, node, new File(fileName),
                                            attribute, nodeResourceThumbSize);
                                }
                            }
                        }
                    }
                }
                // Polled once per product, after all of that product's uploads, so a cancel waits
                // for the current product to finish.
                checkCanceled(monitor);
            }
            for (BackgroundSet backgroundSet : pairedBackgroundImages.keySet()) {
                Map<Background, String> images = pairedBackgroundImages.get(backgroundSet);
                for (Background background : images.keySet()) {
                    File imageFile = new File(images.get(background));
                    monitor.setTaskName(MessageFormat.format(monitorTaskName,
                            Integer.toString(imageNum++), imageFile.getName()));
                    uploadBackgroundImage(monitor, backgroundSet, background, imageFile, backgroundImageSize);
                    checkCanceled(monitor);
                }
            }
            for (ProductOptionGroup group : pairedOptionImages.keySet()) {
        		Map<Option, String> optionImages = pairedOptionImages.get(group);
        		for (Option opt : optionImages.keySet()) {
        			File imageFile = new File(optionImages.get(opt));
        			monitor.setTaskName(MessageFormat.format(monitorTaskName, Integer.toString(imageNum++), imageFile.getName()));
        			// Option images have no spec key of their own and are resized to the product
        			// display size.
        			uploadOptionImage(monitor, group, opt, imageFile, productFullImageSize);
        			checkCanceled(monitor);
        		}
        	}
        	
        } catch (OperationCanceledException e) {
            return Status.CANCEL_STATUS;
        } catch (StatusException e) {
            return errorStatus(e);
        } finally {
            // Runs on success, cancel and failure alike, so the image byte arrays built during the
            // uploads can be collected after the job ends.
            Job gcJob = new Job("Garbage Collect") {

                protected IStatus run(IProgressMonitor monitor) {
                    System.gc();
                    return Status.OK_STATUS;
                }
            };
            gcJob.schedule();
            monitor.done();
        }
        return Status.OK_STATUS;
    }
    
    /**
     * PUTs one option image to /option/{groupID}/{optionID}/{displayImage}. The "#" pattern prints
     * an ID of 12345 as "12345" rather than a grouped "12,345". The Content-Type comes from the
     * local file's name, not from the display-image name used in the URL.
     */
    private void uploadOptionImage(IProgressMonitor monitor, ProductOptionGroup group, Option opt, File imageFile, int size) throws StatusException {
		try {
    		String urlEncodedFileName = ServerUtils.urlEncode(imageFile.getName());
    		String resourceURL = publishBaseURL + "/" + MessageFormat.format("/option/{0,number,#}/{1,number,#}/{2}", group.getID(), opt.getID(), opt.getDisplayImage());
    		Map<String, String> headerMap = new HashMap<>();
			headerMap.put("Content-Type", "image/" + IQUtils.getContentType(urlEncodedFileName).toLowerCase());
			monitor.setTaskName("Resizing Image");
			// Compute the etag value
			byte[] resource = IQImage.getFileAsByteArray(imageFile);
			// The original bytes are hashed before the resize replaces them, so the server
			// receives digests of both the source and the uploaded bytes.
			headerMap.put("x-iq-etag-orig", IQUtils.getMD5(resource));
			resource = ImageFactory.newBuilder().resizeImage(size).applyTo(resource);
			headerMap.put("x-iq-etag", IQUtils.getMD5(resource));
			IQRestHttpResponse response = ServerUtils.doServerPut(resourceURL, headerMap, resource);
			if (response.getStatusCode() != 200) {
				throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, response.getResponse());
			}
			monitor.worked(2);
		} catch (Exception e) { // NOSONAR
			// Wraps every failure, including the BAD_RESPONSE exception thrown just above, as
			// error code 1000; the server's response text then survives only in the cause.
			throw new StatusException(StatusException.StatusExceptionCode.SEE_ERROR_CODE, 1000, e);
		}
	}
    
    protected boolean shouldUpload(final String filePath) {
        if (filePath == null) {
            return false;
        }
        if (filePath.startsWith("http")) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Parses the GET body as JSON into an untyped map; run reads four Integer size entries from
     * it.
     */
    @SuppressWarnings("unchecked")
    protected HashMap<String, Object> requestPublishSpec()
            throws StatusException {
        IQRestHttpResponse response = ServerUtils.doServerGet(publishBaseURL);
        @SuppressWarnings("rawtypes")
        HashMap hashMap = Utils.getMapFromJsonString(response.getResponse());
        return hashMap;
    }

    /**
     * Uploads the display image under the product's own display-image name, resized to the spec's
     * productDisplay size. The MIME subtype is derived from the URL-encoded local file name.
     */
    protected void uploadProductImage(IProgressMonitor monitor, Product product,
            File imageFile, int productImageSize) throws StatusException {
        try {
            String urlEncodedFileName = ServerUtils.urlEncode(imageFile
                    .getName());
            String resourceURL = publishBaseURL
                    + "/"
                    + MessageFormat.format("/product/{0,number,#}/resource/{1}",
                            product.getID(), product.getDisplayImage());
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put(
                    "Content-Type",
                    "image/"
                            + IQUtils.getContentType(
                                    urlEncodedFileName).toLowerCase());
            monitor.setTaskName("Resizing Image");
            // Compute the etag value
            byte[] resource = IQImage.getFileAsByteArray(imageFile);
            headerMap.put("x-iq-etag-orig",
                    IQUtils.getMD5(resource));
            resource = ImageFactory.newBuilder().resizeImage(productImageSize)
                    .applyTo(resource);
            headerMap.put("x-iq-etag",
                    IQUtils.getMD5(resource));
            IQRestHttpResponse response = ServerUtils.doServerPut(
                    resourceURL, headerMap, resource);
            if (response.getStatusCode() != 200) {
                throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE,
                        response.getResponse());
            }
            monitor.worked(2);
        } catch (Exception e) {// NOSONAR
            throw new StatusException(StatusException.StatusExceptionCode.SEE_ERROR_CODE,
                    1000, e);
        }
    }

    private void uploadNodeResource(IProgressMonitor monitor, Product product, Node node, File imageFile,
            AbstractLabAttribute attribute, int nodeResourceThumbSize) throws StatusException {
        try {
            // The resource name is the attribute name in lower case followed by whatever
            // IQUtils.getFileExtention returns for the local path. Each attribute therefore maps
            // to one fixed name per node, independent of the local file name.
            String constructedName = attribute.getName().toLowerCase() + IQUtils.getFileExtention(imageFile.getAbsolutePath());
            String resourceURL = publishBaseURL + "/"
                    + MessageFormat.format("/product/{0,number,#}/node/{1,number,#}/resource/{2}",
                            product.getID(), node.getID(), constructedName);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put(
                    "Content-Type",
                    "image/"
                            + IQUtils.getContentType(imageFile.getName())
                                    .toLowerCase());
            monitor.setTaskName("Resizing Image");
            // Compute the etag value
            byte[] resource = IQImage.getFileAsByteArray(imageFile);
            headerMap.put("x-iq-etag-orig",
                    IQUtils.getMD5(resource));
            resource = ImageFactory.newBuilder().resizeImage(nodeResourceThumbSize)
                    .applyTo(resource);
            headerMap.put("x-iq-etag",
                    IQUtils.getMD5(resource));
            IQRestHttpResponse response = ServerUtils.doServerPut(
                    resourceURL, headerMap, resource);
            if (response.getStatusCode() != 200) {
                throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE,
                        response.getResponse());
            }
            monitor.worked(2);
        } catch (Exception e) { // NOSONAR
            throw new StatusException(StatusException.StatusExceptionCode.SEE_ERROR_CODE,
                    1000, e);
        }
    }

    /**
     * Like uploadNodeResource, but at product level. The attribute-derived name is placed under
     * the same /product/{id}/resource/ path as the display image, and the image is resized to the
     * productResource size.
     */
    private void uploadProductResource(IProgressMonitor monitor, Product product,
            File imageFile, AbstractLabAttribute attribute,
            int productResourceThumbSize) throws StatusException {
        try {
            String constructedFileName = attribute.getName().toLowerCase()
                    + IQUtils.getFileExtention(imageFile.getAbsolutePath());
            String resourceURL = publishBaseURL
                    + "/"
                    + MessageFormat.format("/product/{0,number,#}/resource/{1}",
                            product.getID(), constructedFileName);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put(
                    "Content-Type",
                    "image/"
                            + IQUtils.getContentType(imageFile.getName())
                                    .toLowerCase());
            monitor.setTaskName("Resizing Image");
            // Compute the etag value
            byte[] resource = IQImage.getFileAsByteArray(imageFile);
            headerMap.put("x-iq-etag-orig",
                    IQUtils.getMD5(resource));
            resource = ImageFactory.newBuilder().resizeImage(productResourceThumbSize)
                    .applyTo(resource);
            headerMap.put("x-iq-etag",
                    IQUtils.getMD5(resource));
            IQRestHttpResponse response = ServerUtils.doServerPut(
                    resourceURL, headerMap, resource);
            if (response.getStatusCode() != 200) {
                throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE,
                        response.getResponse());
            }
            monitor.worked(2);
        } catch (Exception e) { // NOSONAR
            throw new StatusException(StatusException.StatusExceptionCode.SEE_ERROR_CODE,
                    1000, e);
        }
    }
    
    /**
     * Always publishes a JPEG: the name is the background ID plus ".jpg", the Content-Type is
     * fixed and jpegBuilder re-encodes the resized image, whatever format the source file has.
     */
    protected void uploadBackgroundImage(IProgressMonitor monitor, BackgroundSet backgroundSet, Background background, File imageFile,
			int backgroundImageSize) throws StatusException {
		try {
			String resourceURL = publishBaseURL
                    + "/"
                    + MessageFormat.format("/background/{0,number,#}/{1}",
                            backgroundSet.getID(), background.getID() + ".jpg");
			Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Content-Type",
                    "image/jpeg");
            monitor.setTaskName("Resizing Image");
			// Compute the etag value
            byte[] resource = IQImage.getFileAsByteArray(imageFile);
            headerMap.put("x-iq-etag-orig", IQUtils.getMD5(resource));
            resource = ImageFactory.jpegBuilder().resizeImage(backgroundImageSize).applyTo(resource);
            headerMap.put("x-iq-etag", IQUtils.getMD5(resource));
            IQRestHttpResponse response = ServerUtils.doServerPut(resourceURL, headerMap, resource);
            if (response.getStatusCode() != 200) {
                throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, response.getResponse());
            }
            monitor.worked(2);
        } catch (Exception e) { // NOSONAR
            throw new StatusException(StatusException.StatusExceptionCode.SEE_ERROR_CODE, 1000, e);
        }
	}


    /**
     * The thrown exception unwinds run to its CANCEL_STATUS branch.
     */
    private void checkCanceled(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    /**
     * Failures are reported at WARNING severity, not ERROR, under this plugin's ID, with the
     * exception's own message.
     */
    protected IStatus errorStatus(Throwable exception) {
        return new Status(
                IStatus.WARNING,
                "com.ixdedor.client.catalogeditor",
                exception.getMessage(), exception);
    }
}
