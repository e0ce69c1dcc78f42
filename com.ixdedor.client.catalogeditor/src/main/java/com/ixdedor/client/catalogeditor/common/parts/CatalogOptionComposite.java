package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.common.core.data.lab.option.Option;

import org.eclipse.swt.widgets.Composite;

/**
 * An option composite with the attribute-sets section and feature switched off; everything else is
 * inherited from OptionComposite.
 */
public class CatalogOptionComposite extends OptionComposite{
	
	public CatalogOptionComposite(final IEditorPartContainer editor,
			Composite parent, int style, Option option) {
		super(editor, parent, style, option);
	}

	/*Making sure that we dont render the AttributeSets combo box*/
	@Override
	public void createAttributeSetsSectionContents(Composite leftRightComposite) {
		
	}
	
	/*Making sure that we dont support the AttributeSets feature*/
	@Override
	protected boolean supportAttributes() {
		return false;
	}
	
	/**
	 * Only delegates, so refresh behaves as in OptionComposite.
	 */
	@Override
	public void refresh(Option option, boolean isEnabled, boolean isEdit) {
		super.refresh(option, isEnabled,  isEdit);
		
	}

}
