/*
 * Saves a price sheet to the server: ID 0 creates it with a POST, and any other ID updates it with
 * a PUT, both sending the default serializer's string. Before sending, every item's display image
 * path is recorded in walk order. Each existing local file path is then replaced by the "display"
 * name the server stores. After a successful save the sheet is reloaded, the recorded paths are
 * matched to the reloaded items by position, and existing local files are passed to
 * ProductImagesUploadJob, which this job waits on. When no reloaded sheet is obtained, the
 * original paths are written back.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.common.io.core.SerializeException;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PublishPricesheetJob extends Job {
	
	private PriceSheet pricesheet;
	/**
	 * Stays null until a save and reload succeed. It decides whether images are uploaded and
	 * whether finally restores the paths.
	 */
	private PriceSheet result;

	public PublishPricesheetJob(PriceSheet pricesheet) {
		super("Saving " + pricesheet.getName() + "...");
		this.pricesheet = pricesheet;
	}

	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ItemSerializerDeserializer serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();
		IOData data = new IOData(null, null, UrlProvider.URL_PUB_BASE);
		String custID = CustomerManager.getInstance().getCustID();
		List<String> images = new ArrayList<String>();
		
		try {
			//need to send all the item's image path together..
			extractImages(pricesheet,images);
			this.pricesheet.setLastModified(new Date());
			cleanImagePaths(pricesheet);
			
			if (pricesheet.getID()==0) {
				// This is a create.
				String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS, custID);
				String psString = serializerDeserializer.serializeToString(data, pricesheet);//THIS IS SERIALIZING AN OBJECT AS A STRING
				IQRestHttpResponse response = ServerUtils.doServerPost(url, psString, "application/json; charset=UTF-8", null);
				// Only 201 counts as created. The last path segment of Location is parsed as the
				// new ID, so ".../57" reloads sheet 57.
				if (response.getStatusCode() == 201) {
					String psLocation = response.getHeaders().get("Location");
					// Without a Location header, result stays null: uploads are skipped, the paths
					// are restored, and OK is still returned.
					if (psLocation != null) {
						this.result = PriceSheetManager.getInstance().getPriceSheet(Integer.valueOf(psLocation.substring(psLocation.lastIndexOf("/")+1)).intValue(), true);
					}
				} else {
					return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Server returned status " + response.getStatusCode());
				}
			}
			else {
				// This is an update.
				String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS_UPDATE, custID, pricesheet.getID());
				String psString = serializerDeserializer.serializeToString(data, pricesheet);//THIS IS SERIALIZING AN OBJECT AS A STRING
				IQRestHttpResponse response = ServerUtils.doServerPut(url, psString, "application/json; charset=UTF-8", null);
				
				// Only 200 counts as a successful update.
				if (response.getStatusCode() == 200) {
					this.result = PriceSheetManager.getInstance().getPriceSheet(this.pricesheet.getID(), true);//for refreshing
				} else {
					return new Status(Status.ERROR, "com.ixdedor.client.publisher", "Server returned status " + response.getStatusCode());
				}
			}
			// If result is still null the job skips uploads and still returns
			// OK.
			if (this.result !=null){
				//Image Uploading
				try {
					Map<PriceSheetItem<Product>,String> pairedImages = this.getPairedImages(result, images);
					if(pairedImages != null && !pairedImages.isEmpty()){
						ProductImagesUploadJob job = new ProductImagesUploadJob(result,pairedImages);
						job.schedule();
						// Blocks this job until the upload finishes. The upload job's own status
						// is not read, so its failures never change what this job returns.
						job.join();
					}
				} catch (InterruptedException e) {
					Status status = new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
					return status;
				}
			}
			
		} catch (StatusException e) {
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
		}catch(SerializeException e){
			return new Status(Status.ERROR, "com.ixdedor.client.publisher", e.getMessage(), e);
		} finally {
			// Without a result the editor keeps this sheet, so its local image paths are put back.
			if (this.result == null) {
				// The finally block also runs after the ERROR returns, so a failed save restores
				// the paths too.
				restoreImagePaths(pricesheet, images);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Puts back the paths extractImages read, walking the sheet in the same order.
	 */
	private void restoreImagePaths(PriceSheet ps, List<String> images){
		// Consumes the list in extractImages' order, where each package's entry comes just before
		// its children. Items [A, P(B, C)] map to [a, p, b, c].
		Iterator<String> fileIterator = images.iterator();
		for(PriceSheetItem<Product> item : ps.getAllPriceSheetItems()){
			if(fileIterator.hasNext()) item.setDisplayImage(fileIterator.next());
			if(item.getProductType()==ProductType.PACKAGE){
				for(PriceSheetItem<Product> pkgItem : ((PriceSheetPackage)item).getItems()){
					if(fileIterator.hasNext()) pkgItem.setDisplayImage(fileIterator.next());
				}
			}
		}
	}

	/**
	 * Pairs the recorded paths with the reloaded sheet's items by position, so it relies on the
	 * reload keeping the same items in the same order. It skips items without an image, http paths
	 * and files that do not exist, and the LinkedHashMap keeps upload order equal to sheet order.
	 */
	private  Map<PriceSheetItem<Product>,String>  getPairedImages(PriceSheet ps, List<String> images){
		Map<PriceSheetItem<Product>,String> pairedImages = new LinkedHashMap<PriceSheetItem<Product>,String>();
		List<PriceSheetItem<Product>> items = ps.getAllPriceSheetItems();
		Iterator<String> fileIterator = images.iterator();
		
		for(PriceSheetItem<Product> item : items){
			// Once the paths run out, a package's children are skipped as well.
			if(fileIterator.hasNext()){
				String filename = fileIterator.next();
				if(item.getDisplayImage() != null && !filename.startsWith("http"))
					if (new File(filename).exists())
						pairedImages.put(item, filename);

				if(item.getProductType()==ProductType.PACKAGE){
					for(PriceSheetItem<Product> pkgItem : ((PriceSheetPackage)item).getItems()){
						if(fileIterator.hasNext()){
							filename = fileIterator.next();
							if(pkgItem.getDisplayImage() != null && !filename.startsWith("http"))
								if(new File(filename).exists())
									pairedImages.put(pkgItem, filename);
						}
					}
				}
			}
		}


		return pairedImages;
	}
	
	
	
	/**
	 * Null display images are added too, so every item keeps its position in the list.
	 */
	private void extractImages(PriceSheet ps, List<String> images){
		for(PriceSheetItem<Product> item : ps.getAllPriceSheetItems()){
			images.add(item.getDisplayImage());
			if(item.getProductType()==ProductType.PACKAGE){
				for(PriceSheetItem<Product> pkgItem : ((PriceSheetPackage)item).getItems()){
					images.add(pkgItem.getDisplayImage());
				}
			}
		}
	}
	
	/**
	 * Returns null until a save has succeeded and the sheet has been reloaded.
	 */
	public PriceSheet getResultData() {
		return result;
	}
	
	
	private void cleanImagePaths(PriceSheet cloned){
		// Walks categories and then recurses through packages, rather than using
		// getAllPriceSheetItems as extractImages does.
		for(PriceSheetCategory cat : cloned){
			for(PriceSheetItem<Product> item : cat.getItems()){
				cleanImagePath(item);
			}	
		}
	}
		

	private void cleanImagePath(PriceSheetItem<Product> item){
		// Only paths to existing local files are rewritten. URLs and missing files are kept as
		// they are, so "/x/photo.png" becomes "display" plus the extension of "photo.png" only if
		// that file exists.
		if(item.getDisplayImage()!= null && !item.getDisplayImage().startsWith("http")){
			File f = new File(item.getDisplayImage());
			String name = f.getName();
			if 	(name != null && f.exists()){
				item.setDisplayImage("display"+IQUtils.getFileExtention(name));
			}
			
		}
		if(item.getProductType()==ProductType.PACKAGE){
			for(PriceSheetItem pkgItem : ((PriceSheetPackage)item).getItems()){
				cleanImagePath(pkgItem);
			}
		}	
		
	}
}
