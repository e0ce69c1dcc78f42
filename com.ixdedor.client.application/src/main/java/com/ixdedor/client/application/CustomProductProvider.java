/*
 * Gives the platform, under the provider name IxdeDor, the products read once from the custom
 * product extension point, copied into a new array on each call.
 */
package com.ixdedor.client.application;

import java.util.List;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProductProvider;

public class CustomProductProvider implements IProductProvider {
	
	@Override
	public String getName() {
		return "IxdeDor";
	}

	public IProduct[] getProducts() {
		
		List<IProduct> products = CustomProductExtensionReader.getInstance().getProducts();
		return products.toArray(new IProduct[products.size()]);
	}
}
