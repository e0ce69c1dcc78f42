/*
 * Base page for option groups: the section title comes from the subclass and is reset on every
 * selection, and the page adds no section contents, returning null.
 */
package com.ixdedor.client.catalogeditor.pages;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public abstract class OptionGroupPage extends AbstractDetailsPage
{

	public OptionGroupPage()
	{
		super();
	}

	@Override
	protected String getSectionName()
	{
		return getOptionGroupSectionName();
	}

	@Override
	protected Composite createSectionContents(final Section section)
	{
		return null;
	}

	protected abstract String getOptionGroupSectionName();

	@Override
	public void selectionChanged(final IFormPart form, final ISelection selection)
	{
		super.selectionChanged(form, selection);
		// Retitled on every selection, after the inherited handling has run.
		mainSection.setText(getSectionName());
	}
}
