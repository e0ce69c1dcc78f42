/*
 * Details page that shows a selected catalog node through a NodeComposite, which does all the
 * drawing and editing; commit, dispose and setFocus are empty, and isDirty and isStale return
 * false.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.NodeComposite;
import com.ixdedor.common.core.data.lab.Node;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class NodePage extends AbstractDetailsPage
{
	private Node node;
	private NodeComposite nc;

	public NodePage()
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
		// nc exists only after createSectionContents has run, so refresh must not be called before
		// it.
		nc.refresh(node, isEnabled, isEdit());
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
		node = (Node) ((IStructuredSelection) selection).getFirstElement();
		// Editing is enabled only for a node whose ID is 0; the flag reaches the composite through
		// refresh.
		isEnabled = node.getID() == 0;
		refresh();
	}

	@Override
	protected Composite createSectionContents(final Section parent)
	{
		final Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);
		nc = new NodeComposite(this, main, 0, null);
		return main;
	}

	@Override
	protected String getSectionName()
	{
		return "Node Properties";
	}
}
