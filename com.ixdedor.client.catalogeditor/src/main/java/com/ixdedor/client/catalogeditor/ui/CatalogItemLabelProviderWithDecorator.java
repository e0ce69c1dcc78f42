/*
 * Chooses tree icons for catalog items, adding an error overlay at the bottom left whenever the
 * CatalogValidator reports an error for the element.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.common.core.ui.CatalogItemLabelProvider;
import com.ixdedor.client.common.core.ui.CommonClientUI;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider that will attach error icons to the catalog editor tree nodes.
 * These error icons are determined using a validator <code>CatalogValidator</code>.
 */
public class CatalogItemLabelProviderWithDecorator extends CatalogItemLabelProvider {

	private CatalogValidator validator;
	
	public CatalogItemLabelProviderWithDecorator(CatalogValidator validator) {
		super();
		this.validator = validator;
	}

	public Image getImage(Object element) {
		String imageKey = getImageKey(element);
		if(imageKey != null) {
			// Overlay images are cached in the shared image registry under the item's key plus the
			// suffix, so each decorated image is built once and later calls reuse it.
			if(validator.containsError(element)) {
				String errorKey = imageKey+"_erroroverlay";
				Image image = CommonClientUI.getDefault().getImageRegistry().get(errorKey);
				if(image == null) {
				    DecorationOverlayIcon decoratedImage = new DecorationOverlayIcon(CommonClientUI.getDefault().getImage(imageKey), PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_ERROR), IDecoration.BOTTOM_LEFT);
				    // Putting a descriptor in the registry lets the registry create and own the
				    // Image, which the following get returns.
				    CommonClientUI.getDefault().getImageRegistry().put(errorKey, decoratedImage);
					return CommonClientUI.getDefault().getImageRegistry().get(errorKey);
				}
				else{
					return image;
				}
			}
			else{
				return CommonClientUI.getDefault().getImage(imageKey);
			}
		}
		// Elements without an image key fall back to the workbench's generic element icon.
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}
}
