/*
 * Supplies tree content for catalogs and their product groups, categories, products and option
 * groups, loading item data in the background on first access. An IItem that is not yet loaded is
 * shown as a single LoadingNode while CatalogManager loads it. When that job ends, the adapter
 * records the item in loadedObjects and refreshes it on the UI thread, and getElements then
 * returns its real children. A list of Catalogs is reordered into photographer-service catalogs,
 * then those of service ID 1, then all others sorted by name. getChildren and hasChildren both go
 * through getElements, so asking for a node's children can start a load.
 */
package com.ixdedor.client.publisher.pricesheet;

import com.ixdedor.client.common.core.data.LoadingNode;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.IItem;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.support.ServiceType;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

public class CatalogProductContentProvider implements ITreeContentProvider
{
	/**
	 * Listener tied to one placeholder; the placeholder's parent is the item being loaded.
	 */
	private class CatalogLoadingJobAdapter extends JobChangeAdapter
	{
		private LoadingNode loadingNode;

		public CatalogLoadingJobAdapter(LoadingNode loadingNode)
		{
			this.loadingNode = loadingNode;
		}

		public void done(IJobChangeEvent event)
		{
			// The job may finish off the UI thread, so the update runs through syncExec; the item
			// is added to loadedObjects before the refresh so that the refresh sees it as loaded
			// and does not start another load.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					loadedObjects.add(loadingNode.getParent());
					viewer.refresh(loadingNode.getParent());
				}
			});
		}
	}

	/**
	 * Items whose load has finished; entries are only added, and the contains check uses equals.
	 */
	private List<Object> loadedObjects = new ArrayList<Object>();
	private TreeViewer viewer;

	public CatalogProductContentProvider(TreeViewer viewer)
	{
		this.viewer = viewer;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	public Object[] getElements(Object inputElement)
	{
		// The first request for an unloaded item returns only the placeholder; the real children
		// come on the refresh that the job adapter triggers.
		if (inputElement instanceof IItem && !loadedObjects.contains(inputElement))
		{
			LoadingNode node = new LoadingNode(inputElement);

			CatalogManager.getInstance().loadCatalogItem((IItem) inputElement, new CatalogLoadingJobAdapter(node));
			return new Object[] { node };
		}
		else if (inputElement instanceof List)
		{
			List<Object> list = (List<Object>) inputElement;

			// Special handling for showing catalogs
			if (!list.isEmpty() && (list.get(0) instanceof Catalog))
			{
				List<Object> photog = new ArrayList<Object>();
				List<Object> iq = new ArrayList<Object>();
				List<Catalog> labs = new ArrayList<Catalog>();
				for (Object o : list)
				{
					// Example: "Photo" (photographer service), "Omega" (lab service), "Core"
					// (service ID 1) and "Delta" (no service handle) come out as Photo, Core,
					// Delta, Omega.
					IItemHandle serviceHandle = ((Catalog) o).getServiceHandle();
					if (serviceHandle != null)
					{
						Service service;
						try
						{
							service = CustomerManager.getInstance().getService(Utils.convertToInteger(serviceHandle.getIdentifier()));
							if (service.getID() == 1)
							{
								iq.add(o);
							}
							else if (service.getServiceType() == ServiceType.PHOTOG)
							{
								photog.add(o);
							}
							else
							{
								labs.add((Catalog) o);
							}
						}
						catch (StatusException e)
						{
							// still show it, with the labs
							e.printStackTrace();
							labs.add((Catalog) o);
						}
					}
					else
					{
						// everything else goes to the bottom of the list
						labs.add((Catalog) o);
					}
				}

				// the labs are sorted alphabetically
				Collections.sort(labs, new Comparator<Object>()
				{
					@Override
					public int compare(Object o1, Object o2)
					{
						if (o1 == o2)
							return 0;
						return ((Catalog) o1).getName().compareTo(((Catalog) o2).getName());
					}
				});

				// Photographer catalogs come first, then service ID 1, then the sorted labs; the
				// photographer and ID 1 groups keep their input order.
				List l = new LinkedList<Object>();
				l.addAll(photog);
				l.addAll(iq);
				l.addAll(labs);

				return l.toArray();
			}
			else
			{
				// Lists whose first element is not a Catalog are shown unchanged.
				return list.toArray();
			}
		}
		else if (inputElement instanceof Catalog)
		{
			// Product groups are listed before categories.
			ArrayList<IItem> items = new ArrayList<IItem>();
			items.addAll(((Catalog) inputElement).getProductGroups());
			items.addAll(((Catalog) inputElement).getCategories());
			return items.toArray();
		}
		else if (inputElement instanceof ProductGroup)
		{
			ArrayList<IItem> items = new ArrayList<IItem>();
			items.addAll(((ProductGroup) inputElement).getProductGroups());
			items.addAll(((ProductGroup) inputElement).getProducts());
			return items.toArray();
		}
		else if (inputElement instanceof Product)
		{
			return ((Product) inputElement).getOptionGroups().toArray();
		}
		else if (inputElement instanceof Category)
		{
			return ((Category) inputElement).getChildren().toArray();
		}
		else
		{
			// Any other element has no children.
			return new Object[0];
		}
	}

    /**
     * Reuses getElements, so expanding an unloaded IItem shows a loading node and starts its load.
     */
    @Override
    public Object[] getChildren(Object parentElement)
    {
        return getElements(parentElement);
    }

	/**
	 * Parents are not tracked, so this always returns null.
	 */
	public Object getParent(Object element)
	{
		return null;
	}

	public boolean hasChildren(Object element)
	{
		// Catalogs, product groups and categories always show an expander, even when empty, so
		// their contents are fetched only when expanded.
		if (element instanceof Catalog || element instanceof ProductGroup || element instanceof Category)
		{
			return true;
		}
		else if (element instanceof Product)
		{
			// A Product is expandable when getElements returns anything: a loading placeholder if
			// it is an unloaded IItem, otherwise its option groups.
			if (getElements(element).length > 0)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}
}
