/*
 * Handles drag-and-drop onto the catalog editor tree. For a file drop, each dropped path is
 * imported as a layout file into a Product and added to a ProductGroup; the container is then
 * marked dirty, refreshed and validated. Every other transfer type goes to a CatalogDropper, which
 * reads the current target, location, operation and selection back through the
 * CatalogDropperProvider methods at the end of the class, and setCatalog keeps this listener and
 * its dropper on the same catalog.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.io.external.DP2LayoutImporter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;

public class CatalogItemDropListener extends ViewerDropAdapter implements CatalogDropper.CatalogDropperProvider {

	private IMasterBlockContainer container;
	
	private Catalog catalog;
	
	private final boolean isPublisher = CatalogEditorFeatures.getInstance().getFeatures().getClientType() == ICatalogEditorFeatures.ClientType.PUBLISHER;
	
	private CatalogDropper dropper = null;

	public CatalogItemDropListener(IMasterBlockContainer container, TreeViewer viewer, Catalog catalog) {
		super(viewer);
	    this.container = container;
	    this.catalog = catalog;
	    
	    // The dropper gets this listener as its provider, so it can query the drop state that
	    // ViewerDropAdapter keeps protected.
	    this.dropper = new CatalogDropper(container, catalog, this);
	}

	public boolean performDrop(Object data) {
		boolean doneSomething = false;
		// refreshItem starts as the drop target and is replaced by the group that actually
		// received a product.
		Object refreshItem = getCurrentTarget();
		Object target = getCurrentTarget();
		int location = getCurrentLocation();	

		if (FileTransfer.getInstance().isSupportedType(getCurrentEvent().currentDataType)) {
			if(data instanceof String[]) {
				String[] files = (String[]) data;
				
				boolean refresh = false;
				// Files are imported one at a time; an IOException is printed and that file
				// skipped, and the remaining files are still added.
				for(String file: files) {
					try {
						if(target instanceof ProductGroup && location == LOCATION_ON) {
							Product p = DP2LayoutImporter.importProductFromLayoutFile(new File(file));
							
							ProductGroup targetPG = (ProductGroup) target;
							targetPG.getProducts().add(p);
							refreshItem = target;
							refresh = true;
						} else if(target instanceof Product && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
							ProductGroup pg = (ProductGroup) this.dropper.getParentFromCatalog(target);
							Product p = DP2LayoutImporter.importProductFromLayoutFile(new File(file));
							pg.getProducts().add(p);
							refreshItem = pg;
							refresh = true;
							
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Refresh and validation run once after all files, and only if at least one
				// product was added.
				if(refresh) {
					container.setDirty();
					container.refresh(refreshItem);
					container.validate();
				}
				
				// Set for any String[] file payload, even when no file matched a target or was
				// imported.
				doneSomething = true;
			}
		} else { 
			doneSomething = dropper.performDrop();
		} 

		return doneSomething;
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		
		if(target == null)
			return false;
		
		int location = getCurrentLocation();
		
		// File drops are accepted only in the two cases performDrop handles, and they are forced
		// to a copy operation.
		if (FileTransfer.getInstance().isSupportedType(transferType)) {
			if(target instanceof ProductGroup && location == LOCATION_ON) {
				this.overrideOperation(DND.DROP_COPY);
				return true;
			} else if(target instanceof Product && (location == LOCATION_AFTER || location == LOCATION_BEFORE)) {
				this.overrideOperation(DND.DROP_COPY);
				return true;
			}
			
			return false;
		} else {
			return dropper.validateDrop();
		}
	}		
	
	public List<Object> getSelectionList() {
		// Returns null when the viewer's selection is not structured.
		if(this.getViewer().getSelection() instanceof IStructuredSelection)
			return ((IStructuredSelection) this.getViewer().getSelection()).toList();
		else
			return null;
	}
	
	public void setCatalog(Catalog catalog){
		this.catalog = catalog;
		this.dropper.setCatalog(catalog);
	}

	@Override
	public ITreeSelection getSelection() {
		return (ITreeSelection) getViewer().getSelection();
	}

	@Override
	public Object getFirstSelectionItem() {
		return getSelectedObject();
	}

	@Override
	public int getOperation() {
		return this.getCurrentOperation();
	}

	@Override
	public Object getTarget() {
		return getCurrentTarget();
	}

	@Override
	public int getLocation() {
		return this.getCurrentLocation();
	}

	@Override
	public void changeOperation(int operation) {
		this.overrideOperation(operation);
	}
}
