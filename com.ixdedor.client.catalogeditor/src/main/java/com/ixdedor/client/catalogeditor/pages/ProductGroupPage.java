/*
 * Details page for a product group that shows the group's ID and lets the user rename it. A rename
 * goes straight into the group, refreshes the catalog editor view and fires its dirty property,
 * while the page's own isDirty always returns false and commit does nothing.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.common.core.data.lab.ProductGroup;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class ProductGroupPage extends AbstractDetailsPage
{
	private Text productGroupName;
	private ProductGroup productGroup;
	private Label id;

	public ProductGroupPage()
	{
		super();
	}


	@Override
	public void commit(final boolean onSave)
	{
	}


	@Override
	public void dispose()
	{
	}


	@Override
	public boolean isDirty()
	{
		return false;
	}


	@Override
	public boolean isStale()
	{
		return false;
	}


	@Override
	public void refresh()
	{
		// Suppresses the name listener, so filling the field from the model is not taken as a
		// rename.
		disabledNotification = true;
		id.setText(String.valueOf(productGroup.getID()));
		productGroupName.setText(productGroup.getName());

		// Only the name field depends on edit mode; the ID is shown in a label.
		productGroupName.setEnabled(isEdit());
		disabledNotification = false;
	}


	@Override
	public void setFocus()
	{
	}


	@Override
	public boolean setFormInput(final Object input)
	{
		return false;
	}


	@Override
	public void selectionChanged(final IFormPart form, final ISelection selection)
	{
		// The first selected element must be a ProductGroup, and createSectionContents must
		// already have built the widgets that refresh fills.
		productGroup = (ProductGroup) ((IStructuredSelection) selection).getFirstElement();
		refresh();

	}


	@Override
	protected Composite createSectionContents(final Section parent)
	{
		final Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
		toolkit.createLabel(main, "ID: ");
		id = toolkit.createLabel(main, "", SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
		toolkit.createLabel(main, "Name: ");
		productGroupName = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(productGroupName);
		productGroupName.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(final ModifyEvent event)
			{
				if (!disabledNotification)
				{
					// The form's container must be a CatalogEditorView for the casts below; the
					// view is refreshed with the changed group, and DIRTY_PROP marks the editor
					// dirty.
					productGroup.setName(productGroupName.getText());
					((CatalogEditorView) form.getContainer()).refresh(productGroup);
					((CatalogEditorView) form.getContainer()).fireProperty(CommonEditor.DIRTY_PROP);

					// Validation runs after the view update, on every user edit.
					validate(productGroup);
				}
			}
		});
		return main;
	}


	@Override
	protected String getSectionName()
	{
		return "Category Properties";
	}
}
