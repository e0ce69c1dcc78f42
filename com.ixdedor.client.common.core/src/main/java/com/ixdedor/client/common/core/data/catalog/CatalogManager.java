/*
 * Holds the client's list of catalogs behind a process-wide instance and loads catalog data
 * through Eclipse Jobs or directly in the calling thread. A subclass fills the list in
 * fetchCatalogs and loads one full catalog in fetchEntireCatalog. It must also call init before
 * getInstance returns anything but null. refresh and loadCatalogItem fetch in the background and
 * report through registered listeners or a job adapter. The findLoaded methods only search data
 * that is already in memory and never fetch. Failures reach callers as ERROR statuses and are
 * never thrown.
 */
package com.ixdedor.client.common.core.data.catalog;

import com.ixdedor.client.common.core.AbstractServerManager;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.CatalogLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.io.core.DeserializeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public abstract class CatalogManager extends AbstractServerManager {
	/**
	 * Filled by the subclass's fetchCatalogs. Every lookup below walks this list in order, so when
	 * two entries match, the earlier one wins.
	 */
	protected List<Catalog> catalogs = new ArrayList<Catalog>();
	private List<CatalogManagerUpdateListener> listeners = new ArrayList<CatalogManagerUpdateListener>();
	/**
	 * Set only through init; getInstance returns null until a subclass has called it.
	 */
	private static CatalogManager instance;
	
	public static CatalogManager getInstance() {
		return instance;
	}
	
	protected static void init(CatalogManager manager) {
		instance = manager;
	}
	
	/**
	 * Returns the field itself, not a copy, so callers see later changes and their own changes
	 * affect every lookup.
	 */
	public List<Catalog> getCatalogs() {
		return catalogs;
	}
	
	/**
	 * Linear scan by ID. Returns null when no catalog with that ID is loaded yet.
	 */
	public Catalog getCatalog(int id) {
		for (Catalog c : catalogs) {
			if (c.getID() == id) {
				return c;
			}
		}
		return null;
	}
	
	protected abstract void fetchCatalogs() throws StatusException;
	protected abstract Catalog fetchEntireCatalog(Service service, int id) throws StatusException, DeserializeException;
	
	/**
	 * Fetches in a background job. Each listener is notified from the job's done callback, so it
	 * runs after both success and failure and on a non-UI thread. Listeners get no status and must
	 * read getCatalogs to see the result.
	 */
	public void refresh() {
		Job catalogLoad = new Job("Loading Product Catalogs...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					fetchCatalogs();
				} catch (StatusException e) {
					// Only the exception's message is kept; the StatusException is not attached as
					// a cause.
					return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", e.getMessage());
				}
				return Status.OK_STATUS;
			}
			
		};
		catalogLoad.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				for (CatalogManagerUpdateListener listener : listeners) {
					listener.handleCatalogManagerUpdate();
				}
			}
		});
		catalogLoad.schedule();
	}
	
	/**
	 * Runs fetchCatalogs on the calling thread, lets StatusException propagate and does not notify
	 * listeners.
	 */
	public void refreshSync() throws StatusException {
		fetchCatalogs();
	}
	
	/**
	 * Schedules a user-visible job and returns at once. The result is a CatalogLoadStatus, which
	 * the caller's listener can read from the job-change event once the job is done.
	 */
	public void loadEntireCatalogSync(final Service service, final int id, JobChangeAdapter listener) {
		Job catalogLoad = new Job("Loading Product Catalog...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return loadEntireCatalogAsync(service, id);
			}
			
		};
		catalogLoad.setUser(true);
		catalogLoad.addJobChangeListener(listener);
		catalogLoad.schedule();
	}
	
	/**
	 * Runs fetchEntireCatalog on the calling thread and turns both checked exceptions into an
	 * ERROR status that keeps the cause. On success the catalog travels inside the returned status
	 * rather than being added to catalogs.
	 */
	public CatalogLoadStatus loadEntireCatalogAsync(Service service, int id) {
		Catalog catalog = null;
		try {
			catalog = fetchEntireCatalog(service, id);
		} catch (StatusException e) {
			return new CatalogLoadStatus(IStatus.ERROR, "com.ixdedor.client.common.core", e.getMessage(), e);
		} catch (DeserializeException e) {
			return new CatalogLoadStatus(IStatus.ERROR, "com.ixdedor.client.common.core", e.getMessage(), e);
		}
		return new CatalogLoadStatus(catalog);
	}
	
	public void addListener(CatalogManagerUpdateListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(CatalogManagerUpdateListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Schedules loadCatalogItemAsync in a background job. The adapter is optional and is the only
	 * way to learn the outcome.
	 */
	public void loadCatalogItem(final IItem parentItem, JobChangeAdapter adapter) {
		Job load = new Job("Loading...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return loadCatalogItemAsync(parentItem);
			}
		};
		
		if(adapter != null) {
			load.addJobChangeListener(adapter);
		}
		load.schedule();
	}
	
	/**
	 * Picks the fetches from the item type. A catalog loads its product groups and then its
	 * categories, a product group loads its nested groups and then its products, and a category
	 * loads itself. Any other type fetches nothing and returns OK. Deserialize and I/O failures
	 * are wrapped as BAD_RESPONSE and end up as an ERROR status that holds only the message.
	 */
	public IStatus loadCatalogItemAsync(IItem parentItem) {
		try {
			ServerDataProvider serverDataProvider = IQSessionManager.getInstance().getServerDataProvider();
			
			try {
				if (parentItem.getItemType() == Catalog.ITEM_TYPE) {
					serverDataProvider.fetchProductGroups((Catalog)parentItem);
					serverDataProvider.fetchCategories((Catalog)parentItem);
				} else if (parentItem.getItemType() == ProductGroup.ITEM_TYPE) {
					serverDataProvider.fetchProductGroups((ProductGroup)parentItem);
					serverDataProvider.fetchProducts((ProductGroup)parentItem);
				} else if (parentItem.getItemType() == Category.ITEM_TYPE) {
					serverDataProvider.fetchCategory((Category)parentItem);
				}		
			} catch (DeserializeException e) {
				throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, "Failed to load children items.", e);
			} catch (IOException e) {
				throw new StatusException(StatusException.StatusExceptionCode.BAD_RESPONSE, "Failed to load children items.", e);
			}
		} catch (StatusException e) {
			return new Status(IStatus.ERROR, "com.ixdedor.client.common.core", e.getMessage());
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Searches the catalogs in list order and returns the first product whose handle equals the
	 * given one, or null when none of the loaded data holds it.
	 */
	public Product findLoadedProduct(IItemHandle handle)
	{
		List<Catalog> catalogs = this.getCatalogs();
		for (Catalog c : catalogs)
		{
			Product product = findLoadedProduct(c.getProductGroups(), handle);
			if (product != null)
			{
				return product;
			}
		}
		return null;
	}
	
	// Searches the products of each group first, then its nested groups.
	private Product findLoadedProduct(List<ProductGroup> productGroups, IItemHandle handle)
	{
		for (ProductGroup pg : productGroups)
		{
			for (Product p : pg.getProducts())
			{
				if (p.getItemHandle().equals(handle))
				{
					return p;
				}
			}
			
			// Recurses into nested groups depth-first, so a product is found only if every group
			// above it has already been loaded.
			Product p = findLoadedProduct(pg.getProductGroups(), handle);
			if (p != null)
			{
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * Looks only in categories whose type is BACKGROUND. The cast to BackgroundSetCategory relies
	 * on that type check matching the category's class.
	 */
	public BackgroundSet findLoadedBackgroundSet(IItemHandle handle)
	{
		List<Catalog> catalogs = getCatalogs();
		for (Catalog c : catalogs) {
			for (Category cat : c.getCategories())
			{
				if (cat.getCategoryType() == CategoryType.BACKGROUND)
				{
					for (BackgroundSet bg : ((BackgroundSetCategory)cat).getBackgroundSets())
					{
						if (bg.getItemHandle().equals(handle))
						{
							return bg;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks ORDER categories' order-level groups and IMAGE categories' image-level groups and
	 * returns the first handle match. Categories of any other type are skipped.
	 */
	public CatalogLevelOptionGroup<?> findLoadedCatalogLevelOptionGroup(IItemHandle handle)
	{
		List<Catalog> catalogs = getCatalogs();
		for (Catalog c : catalogs) {
			for (Category cat : c.getCategories())
			{
				if (cat.getCategoryType() == CategoryType.ORDER)
				{
					for (OrderLevelOptionGroup o : ((OrderOptionCategory)cat).getOptionGroups())
					{
						if (o.getItemHandle().equals(handle))
						{
							return o;
						}
					}
				}
				else if (cat.getCategoryType() == CategoryType.IMAGE)
				{
					for (ImageLevelOptionGroup o: ((ImageOptionCategory)cat).getOptionGroups())
					{
						if (o.getItemHandle().equals(handle))
						{
							return o;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches against every loaded category whatever its type, not only option categories.
	 */
	public Category findLoadedOptionCategory(IItemHandle handle)
	{
		List<Catalog> catalogs = getCatalogs();
		for (Catalog c : catalogs) {
			for (Category cat : c.getCategories())
			{
				if (cat.getItemHandle().equals(handle))
				{
					return cat;
				}
			}
		}
		return null;
	}
	
	public interface CatalogManagerUpdateListener {
		void handleCatalogManagerUpdate();
	}
}
