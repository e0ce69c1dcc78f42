/*
 * Updates a print product's size and node geometry from its layout file. The layout file is
 * located through LayoutProvider from the value of one product attribute and imported with
 * DP2LayoutImporter, and its dimensions are copied onto the product and its matching nodes.
 */
package com.ixdedor.client.catalogeditor.jobs;

import com.ixdedor.client.catalogeditor.LayoutProvider;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.ProductType;
import com.ixdedor.common.io.external.DP2LayoutImporter;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SyncProductToLayout extends Job {

	private Product product;

	public SyncProductToLayout(Product product) {
		super("Sync...");
		this.product = product;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Only PRODUCT-type products are synced; other types, a missing attribute or a null value
		// end with OK status and no change.
		if (product.getProductType() == ProductType.PRODUCT) {
			// The attribute is looked up in the registry by a fixed identifier, and its value is
			// what getLayoutFile receives.
			Attribute attribute = product
					.getAttribute(ConstantsRegistry
							.getInstance()
							.getConstantByIdentifier(ProductLabAttribute.class,
									"4"));
			if (attribute != null) {
				String attributeValue = attribute.getAttributeValue();
				if (attributeValue != null) {
					File layoutFile = LayoutProvider.getInstance().getProvider()
							.getLayoutFile(attributeValue);
					try {
						PrintProduct importedProduct = (PrintProduct) DP2LayoutImporter
								.importProductFromLayoutFile(layoutFile);
						PrintProduct currentProduct = (PrintProduct) product;
						if(currentProduct != null && importedProduct != null) {
							currentProduct.setWidth(importedProduct.getWidth());
							currentProduct.setHeight(importedProduct.getHeight());
							// Each current node takes width, height, x and y from the first
							// imported node with an equal non-null node ID and the same node type,
							// and nodes without a match keep their values. If two imported nodes
							// share the current node's ID but differ in type, only the one with
							// the matching type is used.
							for(Node currentNode : currentProduct.getNodes()) {
								for(Node importedNode : importedProduct.getNodes()) {
									if(importedNode.getNodeID() != null && currentNode.getNodeID() != null
											&& importedNode.getNodeID().equals(currentNode.getNodeID()) && importedNode.getNodeType() == currentNode.getNodeType()) {
										currentNode.setWidth(importedNode.getWidth());
										currentNode.setHeight(importedNode.getHeight());
										currentNode.setX(importedNode.getX());
										currentNode.setY(importedNode.getY());
										break;
									}
								}
							}							
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
			}
		}
		return Status.OK_STATUS;
	}

}
