/*
 * Base class for form details pages in the catalog editor. It keeps the managed form and toolkit
 * from initialize, then builds a title-bar section whose body a subclass supplies. Dirty, validate
 * and refresh requests go to the form's container, cast to CatalogEditorView. Most IDetailsPage
 * callbacks are left empty for subclasses to override.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;

/**
 * abstract implementation of the details page
 * 
 */
public abstract class AbstractDetailsPage implements IDetailsPage, IEditorPartContainer {

	/**
	 * Set by initialize; setDirty, validate and refresh cast its container to CatalogEditorView,
	 * so any other container type fails with ClassCastException when they are called.
	 */
	protected IManagedForm form;

	protected FormToolkit toolkit;

	protected boolean disabledNotification = false;

	protected boolean isEnabled = true;

	/**
	 * Only toggleEditMode writes this flag; changing it does not rebuild or refresh any controls.
	 */
	protected boolean edit = false;

	protected Composite pageParent;

	protected Section mainSection;

	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize(IManagedForm form) {
		this.form = form;
		toolkit = form.getToolkit();
	}

	@Override
	public boolean isDirty() {
		// Always false, so dirtiness is not reported through isDirty; setDirty fires the
		// container's dirty property instead.
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public boolean setFormInput(Object input) {
		// Returning false tells the managed form that this page did not take the input.
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
	}

	public void createContents(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		// createContents relies on initialize having run first, because the toolkit is only set
		// there.
		mainSection = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		mainSection.setText(getSectionName());

		// Grabbing in both directions lets the section fill the parent's cell as it resizes.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainSection);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(mainSection);

		// The subclass should create its body with mainSection as parent, since setClient expects
		// a child of the section.
		Composite main = createSectionContents(mainSection);

		mainSection.setClient(main);

		// reflow starts its search from this composite, the one returned by the subclass.
		pageParent = main;
	}

	protected abstract String getSectionName();

	protected abstract Composite createSectionContents(Section mainSection);

	@Override
	public FormToolkit getFormToolkit() {
		return toolkit;
	}

	@Override
	public void setDirty() {
		((CatalogEditorView) form.getContainer()).fireProperty(CommonEditor.DIRTY_PROP);
	}

	@Override
	public void validate(Object element) {
		((CatalogEditorView) form.getContainer()).validate(element);
	}

	@Override
	public void validate() {
		((CatalogEditorView) form.getContainer()).validate();
	}

	@Override
	public void refresh(Object element) {
		((CatalogEditorView) form.getContainer()).refresh(element);
	}

	@Override
	public void reflow() {
		Control cur = pageParent;
		ScrolledPageBook page = null;
		// Walks up the parent chain from pageParent to the nearest ScrolledPageBook. If there is
		// none, or createContents has not run yet and pageParent is null, nothing is reflowed.
		while (page == null && cur != null) {
			if (cur instanceof ScrolledPageBook) {
				page = (ScrolledPageBook) cur;
			}
			// The loop stops once a ScrolledPageBook is found, so only the nearest one is
			// reflowed.
			cur = cur.getParent();
		}

		if (page != null) {
			// Passing true flushes cached layout sizes, so a changed body is measured again.
			page.reflow(true);
		}
	}

	public void toggleEditMode(boolean editEnabled) {
		this.edit = editEnabled;
	}

	public boolean isEdit() {
		return edit;
	}
}
