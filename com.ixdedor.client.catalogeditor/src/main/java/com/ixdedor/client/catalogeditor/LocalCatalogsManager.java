/*
 * Stores catalogs as JSON files in a per-service folder under the workspace instance location and
 * turns them back into CatalogReference objects. Reading goes through loadCatalog, which
 * deserializes with the registry's default serializer and links the catalog to the service.
 * refreshCatalog wraps the result, using the file name without its extension as the local ID. save
 * writes a catalog, reads it straight back and asks CatalogManager to refresh. removeLocalCopy
 * deletes a JSON file and the image folder with the same key. The folder comes from the session's
 * current service, so every call depends on which service is active.
 */
package com.ixdedor.client.catalogeditor;

import com.ixdedor.client.catalogeditor.util.CatalogReference;
import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.common.core.session.IQSessionManager;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.io.IQViews;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.common.core.utils.LinkingUtil;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;

public class LocalCatalogsManager {
	
	public static final String CATALOG_LOCATION = "catalogs";
	
	private static LocalCatalogsManager INSTANCE = null;
	
	private LocalCatalogsManager(){
		
	}
	
	
	/**
	 * Adds one entry per .json file in the catalog folder, in listFiles order. A file whose
	 * catalog comes back null adds a null entry. A missing folder gives an empty list, and any
	 * exception is printed and returns whatever was collected so far.
	 */
	public List<CatalogReference> getAllLocalCatalogs(Service service) throws StatusException{
		List<CatalogReference> catalogList = new ArrayList<CatalogReference>();
		File file = getLocalCatalogLocation();
		try{
			if (file != null && file.exists() && file.isDirectory()) {
				
				// For each .json file found, try to load it. 
				File[] jsonFiles = file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						return f.getName().endsWith(".json");
					}
				});
				
				if(jsonFiles != null){
					for (File json : jsonFiles) {
						CatalogReference cat = refreshCatalog(service, json);
						catalogList.add(cat);
					}
					return catalogList;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return catalogList;
	}
	
	/**
	 * Matches the reference's local ID against each file name without its extension and reloads
	 * the first match. Returns null when the folder is missing or no file matches, which includes
	 * a reference whose local ID is null.
	 */
	public CatalogReference refreshCatalogReference(Service service, CatalogReference reference) throws StatusException{
		File file = getLocalCatalogLocation();
		if (file != null && file.exists() && file.isDirectory()){
			// For each .json file found, try to load it. 
			File[] jsonFiles = file.listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					return f.getName().endsWith(".json");
				}
			});
			
			if(jsonFiles != null){
				for(File json : jsonFiles){
					if(IQUtils.getFileNameWithoutExtention(json.getName()).equals(reference.getLocalCatalogID())){
						CatalogReference cat = refreshCatalog(service, json);
						return cat;
					}
				}
				return null;
			}
		}
		return null;
	}
	
	public CatalogReference refreshCatalog(Service service, File json) throws StatusException{
		Catalog cat = loadCatalog(json, service);
		if(cat != null){
			// The parent handle comes from the session's service, not the service argument; that
			// argument is only used for linking inside loadCatalog.
			cat.setParentHandle(IQSessionManager.getInstance().getService().getItemHandle());
			LinkingUtil.setAllLinksforCategories(cat);
			cat.setParentHandle(IQSessionManager.getInstance().getService().getItemHandle());
			
			// For example, abc.json gets the local ID abc, which refreshCatalogReference later
			// matches back to abc.json.
			String key = IQUtils.getFileNameWithoutExtention(json.getName());
			CatalogReference reference = new CatalogReference();
			reference.setCatalog(cat);
			reference.setLocalCatalogID(key);
			return reference;
		}
		return null;
	}
	
	/**
	 * Returns null for a null or missing file. Exceptions, including the StatusException raised
	 * when deserialization yields null, are printed and not passed on, so the caller gets whatever
	 * catalog was assigned before the failure.
	 */
	private Catalog loadCatalog(File file, Service service) throws StatusException{
		
		Catalog catalog = null;
		
		//Make sure the files are not null or do no exist.
		if (file != null && file.exists()) {			
			IOData data = null;
		
			try {	
				ItemSerializerDeserializer jsonDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();
				
				String content = IQUtils.readFileToString(file);
				
				// Reads with the Full view, while save writes with FullNested.
				data = new IOData(new FileReader(file), null, CommonURLProvider.URL_CATALOG_BASE, IQViews.Full.class);
				
				catalog = (Catalog) jsonDeserializer.deserialize(data, Catalog.class, content);
				
				LinkingUtil.setAllLinksForCatalog(service, catalog);
				
				if (catalog == null){
					throw new StatusException(StatusException.StatusExceptionCode.BAD_REQUEST, "Catalog is null or invalid.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the reader held by IOData whether or not deserialization succeeded.
				try {
					if (data != null)
						data.getReader().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return catalog;
	}
	
	/**
	 * Writes the catalog to <uniqueIdentifier>.json in the current catalog folder after stamping
	 * its lastModified time. It returns a new reference built from reading that file back, so the
	 * caller gets the stored form and not the object it passed in. Any failure while writing or
	 * reloading is rethrown as a BAD_REQUEST StatusException.
	 */
	public CatalogReference save(CatalogReference reference) throws StatusException {
		if (reference == null)
			throw new StatusException(StatusException.StatusExceptionCode.BAD_REQUEST, "Service has not be initialized.");
		File location = getLocalCatalogLocation();			
		String catalogKey = reference.getUniqueIdentifier();
		File file = new File(location, catalogKey + ".json");
		IOData data = null;
		
		try {
			// Creates the per-service folder on the first save.
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			
			ItemSerializerDeserializer jsonDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault();;
			data = new IOData(null, new FileWriter(file), CommonURLProvider.URL_CATALOG_BASE, IQViews.FullNested.class);
			Catalog catalog = (Catalog)reference.getCatalog();
			catalog.setLastModified(Calendar.getInstance().getTime());
			jsonDeserializer.serialize(data, catalog);
			
			Catalog readCatalog = loadCatalog(file, IQSessionManager.getInstance().getService());
			
			CatalogReference newReference = new CatalogReference();
			newReference.setCatalog(readCatalog);
			newReference.setLocalCatalogID(catalogKey);
						
			// Tells the shared CatalogManager that the stored catalogs have changed.
			CatalogManager.getInstance().refresh();
			return newReference;
			
		} catch (Exception e) {
			throw new StatusException(StatusException.StatusExceptionCode.BAD_REQUEST, e);
		} finally {
			try {
				if (data != null)
					data.getWriter().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A reference counts as local exactly when it has a local ID, which refreshCatalog and save
	 * set.
	 */
	public static boolean isLocalCatalog(CatalogReference reference){
		if(reference.getLocalCatalogID() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Deletes the key's image folder first and then its JSON file. Returns whether the JSON file
	 * was deleted, and false for a null key or a missing file. A failed folder delete is only
	 * printed.
	 */
	public static boolean removeLocalCopy(String catalogKey){
		if(catalogKey == null)
			return false;
		
		File file = getLocalCatalogLocation();
		File jsonFile = new File(file, catalogKey + ".json");
		File imageDir = new File(file, catalogKey);
		try {
			FileUtils.deleteDirectory(imageDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jsonFile != null && jsonFile.exists()){
			CatalogManager.getInstance().refresh();
			return jsonFile.delete();
		}
		else
			return false;
	}
	
	/**
	 * Builds <instance location>/catalogs/<service ID>, or just <instance location>/catalogs when
	 * the session has no service. For example, service ID 42 gives .../catalogs/42. The folder is
	 * not created here.
	 */
	public static File getLocalCatalogLocation(){
		String path = Platform.getInstanceLocation().getURL().getPath();
		File file = new File(path,  CATALOG_LOCATION);
		if (IQSessionManager.getInstance().getService() != null){
			file = new File(file, String.valueOf(IQSessionManager.getInstance().getService().getID()));
		}
		return file;
	}
	
	/**
	 * Creates the one shared instance on the first call.
	 */
	public static LocalCatalogsManager getInstance(){
		if (INSTANCE == null)
			INSTANCE = new LocalCatalogsManager();
		return INSTANCE;
	}
}
