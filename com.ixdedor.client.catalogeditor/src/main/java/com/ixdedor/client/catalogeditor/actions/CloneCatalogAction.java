package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.CatalogEditorHandler;
import com.ixdedor.client.catalogeditor.util.CatalogCloningUtil;
import com.ixdedor.client.catalogeditor.util.CatalogReference;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.io.IQViews;
import com.ixdedor.common.core.utils.LinkingUtil;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.io.StringReader;
import java.util.Calendar;

import org.eclipse.jface.action.Action;

/**
 * Opens an editable deep copy of a catalog, stored under a new local key and with its IDs reset to
 * zero.
 */
public class CloneCatalogAction extends Action{

	private Catalog catalog;
	private Catalog newCatalog;
	private String catalogKey;
	
	public CloneCatalogAction(){}
	
	public CloneCatalogAction(Catalog catalog)
	{
		super("Duplicate Catalog");
		this.catalog = catalog;
	}
	
	/**
	 * Overrides the run method of action
	 */
	@Override
	public void run(){

		// Order matters because duplicateCatalog sets newCatalog and catalogKey, which the
		// following lines read. If duplication fails, newCatalog is null and nothing is opened.
		duplicateCatalog();
		if (newCatalog == null) {
			return;
		}
		CatalogCloningUtil.setCatalogIDsToZero(newCatalog);
		CatalogReference reference = new CatalogReference();
		reference.setLocalCatalogID(catalogKey);
		reference.setCatalog(newCatalog);
		CatalogEditorHandler.getInstance().open(reference);	
		
	}	
	
	/**
	 * Duplicates (Deep Clone) the catalog
	 */
	private void duplicateCatalog(){

		IOData data = null;	
		ItemSerializerDeserializer jsonDeserializer = 
						ItemSerializerDeserializerRegistry.INSTANCE.getDefault();
		
		try 
		{
			// generate a unique key for the cloned catalog using system time
			catalogKey = String.valueOf(System.currentTimeMillis());
			
			// The same IOData context is used to serialize the catalog and then deserialize it.
			// Together with the FullNested view, this round trip produces the deep copy.
			data = new IOData(new StringReader(""), null, CommonURLProvider.URL_CATALOG_BASE,
					 IQViews.FullNested.class);
			
			// clone (deep copy) of catalog
			String catalogContents = jsonDeserializer.serializeToString(data, catalog);
			
			// deserialize catalog string and store as a newCatalog
			newCatalog = (Catalog) jsonDeserializer.deserialize(data, Catalog.class, catalogContents);
			
			// set last modified
			newCatalog.setLastModified(Calendar.getInstance().getTime());	
						
			// set any "link" needed
			LinkingUtil.setAllLinksForCatalog(IQSessionManager.getInstance().getService(), newCatalog);

			// copy product display image
			CloneProductDisplayImageUtil.copyImageProductGroups(
					catalogKey, catalog.getProductGroups(), newCatalog.getProductGroups()
				);
			
			
		} 
		catch (Exception e) 
		{
			// A failure skips all remaining steps and leaves newCatalog null.
			newCatalog = null;
			e.printStackTrace();
		}
		
	}
}
