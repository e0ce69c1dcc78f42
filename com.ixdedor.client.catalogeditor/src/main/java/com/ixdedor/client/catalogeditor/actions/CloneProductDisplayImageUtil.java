package com.ixdedor.client.catalogeditor.actions;

import com.ixdedor.client.catalogeditor.LocalCatalogsManager;
import com.ixdedor.client.common.core.session.IQRestHttpResponse;
import com.ixdedor.client.common.core.session.ServerUtils;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

/**
 * 
 * Utility to copy the display image of the product
 *
 */
public class CloneProductDisplayImageUtil {

	/**
	 * Recursively called method, copies the display image for each product in products
	 * @param catalogRoot catalog key
	 * @param originalProductGroups list of product groups 
	 * @param cloneProductGroups cloned list of product groups 
	 */
	public static void copyImageProductGroups(String catalogRoot, List<ProductGroup> originalProductGroups,
							List<ProductGroup> cloneProductGroups)
	{
		// validate that number of product groups and clone product groups are the same
		if(originalProductGroups.size() == cloneProductGroups.size())
		{	
			// The original and cloned lists are paired by position, so the clone must keep the
			// original order. If the sizes differ, this whole level and everything nested under it
			// is skipped.
			ListIterator<ProductGroup> pgIterator = originalProductGroups.listIterator();
			ListIterator<ProductGroup> cpgIterator = cloneProductGroups.listIterator();
			while(pgIterator.hasNext() && cpgIterator.hasNext())
			{
				// for each product group, get display image for products inside  
				ProductGroup productGroup = pgIterator.next();
				ProductGroup cloneProductGroup = cpgIterator.next();
				// The recursion depth follows the nesting of product groups.
				copyImageProductGroup(catalogRoot, productGroup, cloneProductGroup);
			}
		}
		
	}
	
	/**
	 * Recursively called method, copies the display image for product in productGroup
	 * @param catalogRoot catalog key
	 * @param productGroup product group
	 * @param cloneProductGroup cloned product group
	 */
	public static void copyImageProductGroup(String catalogRoot, ProductGroup productGroup, 
								ProductGroup cloneProductGroup)
	{
		// for all of the product groups inside this product group, copy their image product display image
		copyImageProductGroups(catalogRoot, productGroup.getProductGroups(), cloneProductGroup.getProductGroups());
		
		// copy the image product display image for those belonging directly to the product group
		copyImageProducts(catalogRoot, productGroup.getProducts(), cloneProductGroup.getProducts());
		
	}
	
	/**
	 * Copies the display image for all of the products belonging to a product group
	 * @param catalogRoot catalog key
	 * @param products list of products in the product group
	 * @param cloneProducts cloned list of products in the product group
	 */
	public static void copyImageProducts(String catalogRoot, List<Product> products, 
						List<Product> cloneProducts)
	{

		// validate that the number of products is equal to the same number in cloned products
		if(products.size() == cloneProducts.size())
		{
			ListIterator<Product> pIterator = products.listIterator();
			ListIterator<Product> cpIterator = cloneProducts.listIterator();
			// Products are paired by position in the same way as product groups.
			while(cpIterator.hasNext() && pIterator.hasNext())
			{
				copyImageProduct(catalogRoot, pIterator.next(), cpIterator.next());
			}
		}
		
	}
	

	/**
	 * Gets the product display image from the server and stores it locally in the cloned catalog folder.
	 * @param catalogRoot catalog key
	 * @param printProduct image product
	 * @param clonedProduct cloned image product
	 */
	public static void copyImageProduct(String catalogRoot, Product printProduct, Product clonedProduct)
	{
		// get the display image URL
		String displayImageURL = printProduct.getDisplayImageURL();

		// only if the product has a display image
		if(displayImageURL!=null)
		{
			// A local copy is written only for a 200 response. Any other status, StatusException
			// or IOException leaves the cloned product's display image unchanged.
			try 
			{	
				// get the display from resource on the server
				IQRestHttpResponse response = ServerUtils.doServerGetFile(displayImageURL, null);

				// and set the display image for cloned product with local copy of display
				if(response.getStatusCode() == 200)
				{
					// generate a random file name
					UUID uuid = UUID.randomUUID();
					
					// create new folder for cloned catalog - add directory if does not exist
					File dir = new File(LocalCatalogsManager.getLocalCatalogLocation(), catalogRoot);
					// Images for the copy go into a folder named by the catalog key, so key "1234"
					// gives "<local catalog location>/1234".
					if(!dir.exists())
						dir.mkdirs();
							
					// create the file in the cloned catalog folder
					File f = new File(dir, uuid.toString());
					// file contains information from the response stream
					IQUtils.writeFile(f, response.getBytes());
					// Each image gets its own random UUID file name, so two products with the same
					// URL get separate files. The clone then points at the absolute local path.
					clonedProduct.setDisplayImage(f.getAbsolutePath());
				}
			} 
			catch (StatusException e) 
			{
				// no display image added
			} 
			catch (IOException e) 
			{
				
			}
			
		}
		
	}
	

}
