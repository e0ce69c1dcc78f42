/*
 * Fetches one customer price sheet from the server as JSON in a background user job and returns it
 * inside an OK status. It can first load into the catalog cache every product, package option
 * group, background set and option group that the sheet references. It then gives each item a
 * parent link. A non-200 reply, a StatusException or a DeserializeException becomes a WARNING
 * status rather than an exception, and callers read the sheet from the returned
 * PriceSheetLoadStatus.
 */
package com.ixdedor.client.publisher.jobs;

import com.ixdedor.client.common.core.data.CatalogItemCache;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.client.publisher.utils.PriceSheetCloneUtil;
import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class LoadPriceSheetJob extends Job {

	private final ItemSerializerDeserializer serializerDeserializer;
	/**
	 * Holds the publisher base URL and a context loader for that URI, and is passed to every
	 * deserialize call this job makes.
	 */
	private final IOData ioData;
	
	private final String custID;
	
	private final int priceSheetID;
	
	/**
	 * Chooses whether run adds the catalog caching pass and sets the task's total work to 40
	 * instead of 10.
	 */
	private boolean cacheCatalogProducts;
	
	public LoadPriceSheetJob(String custID, int priceSheetID, boolean cacheCatalogProducts) {
		super("Loading Price Sheet: " + Integer.toString(priceSheetID));
		this.custID = custID;
		this.priceSheetID = priceSheetID;
		// Marks the job as started by the user, so the Eclipse job framework may show its progress
		// in the UI.
		this.setUser(true);
		this.cacheCatalogProducts = cacheCatalogProducts;
		this.ioData = new IOData(null, null, UrlProvider.URL_PUB_BASE);
		ioData.setLoader(ServerDataProvider.getContextLoader(ioData.getUri()));
		this.serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getSerializerDeserializer("json");
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// The pattern is filled positionally: the customer ID first, then the sheet ID.
		String url = MessageFormat.format(UrlProvider.URL_PRICESHEETS_UPDATE, custID, priceSheetID);
		
		try {
			monitor.beginTask("Loading", this.cacheCatalogProducts ? 40 : 10);
			
			IQRestHttpResponse response = ServerUtils.doServerGetFullNested(url);
			
			if (response.getStatusCode() == 200) {
				
				PriceSheet priceSheet = (PriceSheet) serializerDeserializer.deserialize(ioData, PriceSheet.class, response.getResponse());
				// These first 10 units cover the download and parsing of the sheet.
				monitor.worked(10);
				
				if (this.cacheCatalogProducts) {
					// The three phases below each restart this same sub-monitor with their own
					// count, so each phase's ticks share the 40 parent units.
					IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 40);
					List<PriceSheetItem<Product>> items = priceSheet.getAllPriceSheetItems();
					
					subMonitor.beginTask("Loading Products", items.size()); 
					for (PriceSheetItem<Product> item : items) {
						loadCatalogProduct(item);
						// Package option groups are cached here directly. Unlike in
						// loadCatalogProduct, a StatusException from these calls is not caught, so
						// it ends the job with a warning.
						if (item.getProductType() == ProductType.PACKAGE){ 
							for (AbstractPriceSheetOptionGroup group : item.getOptions()) {
								CatalogItemCache.getInstance().getCatalogItem(OptionGroup.class, group.getCatalogOptionGroupHandle());
							}
						}
						
						subMonitor.worked(1);
					}
					
					List<PriceSheetBackgroundSet> backgrounds = priceSheet.getBackgroundSets();
					
					subMonitor.beginTask("Loading Backgrounds", backgrounds.size());
					for (PriceSheetBackgroundSet background : backgrounds) {
						// Background sets without a catalog handle are skipped and add no progress
						// tick.
						if (background.getCatalogItemHandle() != null) {
							CatalogItemCache.getInstance().getCatalogItem(BackgroundSet.class, background.getCatalogItemHandle());
							subMonitor.worked(1);
						}
					}
					
					subMonitor.beginTask ("Loading Options", priceSheet.getOptionCategories().size());
					for (PriceSheetOptionCategory cat : priceSheet.getOptionCategories()){
						for(AbstractPriceSheetOptionGroup group : cat.getOptionGroups()){
							CatalogItemCache.getInstance().getCatalogItem(OptionGroup.class, group.getCatalogOptionGroupHandle());
							
						}
						// Progress advances once per option category, not once per group.
						subMonitor.worked(1);
					}
					
				}
				// Runs whether or not caching took place, so the returned sheet always has its
				// parent links set.
				setLinks(priceSheet);
				
				return new PriceSheetLoadStatus(priceSheet);
			}
			else {
				return new Status(Status.WARNING, "com.ixdedor.client.publisher", "Failed to load pricesheet.");
			}
		}
		catch (StatusException e) {
			return new Status(Status.WARNING, "com.ixdedor.client.publisher", "Failed to load pricesheet.", e);
		} catch (DeserializeException e) {
			return new Status(Status.WARNING, "com.ixdedor.client.publisher", "Failed to load pricesheet.", e);
		}
		finally {
			// Runs on every exit path, including the warning returns from the catch blocks.
			monitor.done();
		}
	}
	
	private void setLinks(PriceSheet priceSheet) {
		for (PriceSheetCategory cat : priceSheet.getCategories()) {
			setLinks(cat, cat.getItems());
		}
	}
	
	/**
	 * Recursion sets the parent of items inside a package to that package. For example, category C
	 * holding package P, which holds item A, gives P the parent C and A the parent P.
	 */
	private void setLinks(IPriceSheetItemContainer parent, List<PriceSheetItem<Product>> items) {
		for (PriceSheetItem<Product> item : items) {
			item.setParent(parent);
			if (item.getProductType() == ProductType.PACKAGE) {
				setLinks((PriceSheetPackage)item, ((PriceSheetPackage)item).getItems());
			}
		}
	}
	
	/**
	 * Recurses depth first, so the items inside a package are requested before the package's own
	 * product. Each failure is swallowed per item, so one bad handle never stops the loop.
	 */
	private void loadCatalogProduct(PriceSheetItem<Product> item) {
		if (item.getProductType() == ProductType.PACKAGE) {
			for (PriceSheetItem<Product> pkgItem : ((PriceSheetPackage)item).getItems()) {
				loadCatalogProduct(pkgItem);
			}
		}
		
		if (item.getCatalogItemHandle() != null) {
			try {
				CatalogItemCache.getInstance().getCatalogItem(Product.class, item.getCatalogItemHandle());
			}
			catch (StatusException e) {
				// a product that fails to cache is skipped
			}
		}
		
	}
	
	/**
	 * Carries the loaded sheet inside an OK status. Its message is the sheet ID, or failure text
	 * when the sheet is null, and getPriceSheetClone returns whatever
	 * PriceSheetCloneUtil.pricesheet builds from the held sheet.
	 */
	public class PriceSheetLoadStatus extends Status {
		
		private PriceSheet priceSheet;
		
		public PriceSheetLoadStatus(PriceSheet priceSheet) {
			super(Status.OK, "com.ixdedor.client.publisher", priceSheet == null ? "Failed to load pricesheet" : Integer.toString(priceSheet.getID()));
			this.priceSheet = priceSheet;
		}
		
		public PriceSheet getPriceSheet() {
			return priceSheet;
		}

		public PriceSheet getPriceSheetClone(){
			return PriceSheetCloneUtil.pricesheet(priceSheet);
		}
	}
}
