/*
 * Shows one catalog-level option group in an OptionGroupComposite. selectionChanged takes the
 * group from a tree selection, records the Category one level above it as its parent item, and
 * then refreshes. refresh passes the group, the enabled flag and the edit mode to the composite,
 * and retitles the section by the group's type.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.OptionGroupComposite;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.option.CatalogLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.OptionGroup;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class CatalogOptionGroupPage extends AbstractDetailsPage {

	private CatalogLevelOptionGroup group;
	private OptionGroupComposite ogc;

	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
		ogc.refresh((OptionGroup) group, isEnabled, isEdit());
		// The title is set again on every refresh because getSectionName depends on which group is
		// current.
		mainSection.setText(getSectionName());
	}

	@Override
	public void setFocus() {

	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void selectionChanged(IFormPart formPart, ISelection selection) {
		group = (CatalogLevelOptionGroup) ((IStructuredSelection) selection).getFirstElement();

		ITreeSelection selected = ((ITreeSelection) selection);
		// The parent segment of the first tree path is cast to Category, so the group must sit
		// directly under a category node. In the path Catalog > Category > group, the Category
		// node is the one recorded.
		group.setParentItem((Category) selected.getPaths()[0].getParentPath().getLastSegment());
		refresh();
	}

	@Override
	protected String getSectionName() {
		// Widening to Object keeps this instanceof legal Java whatever the relation between the
		// two declared types. With no group, the order-option title is used.
		if (group != null && (Object) group instanceof ImageLevelOptionGroup) {
			return "Selection Image Option Properties";
		}
		return "Selection Order Option Properties";
	}

	@Override
	protected Composite createSectionContents(Section mainSection) {
		Composite main = toolkit.createComposite(mainSection);
		GridDataFactory.fillDefaults().applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		// The composite is built once, with this page as its first argument and null as its last,
		// and refresh reuses it for every group.
		ogc = new OptionGroupComposite(this, main, SWT.NONE, null);
		return main;
	}
}
