/*
 * Rebuilds a popup menu of lab attributes each time it is shown, and turns a chosen entry into new
 * controls in a dynamic composite. Subclasses pick the qualifying attributes through showAttribute
 * and build the controls in createComposite. After a choice the container is marked dirty and the
 * whole parent chain is laid out again.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class MenuDisplayActionListener<T> extends MenuAdapter
{
	protected Menu mainMenu;
	protected Collection<AbstractLabAttribute> constants;
	protected Composite dynamic;
	protected FormToolkit toolkit;
	protected IManagedForm form;
	protected T baseItem;
	protected IEditorPartContainer container;


	public MenuDisplayActionListener(final Menu mainMenu, final Collection<AbstractLabAttribute> constants, final Composite dynamic, final FormToolkit toolkit, final IEditorPartContainer container)
	{
		this.mainMenu = mainMenu;
		this.constants = constants;
		this.dynamic = dynamic;
		this.toolkit = toolkit;
		this.container = container;
	}


	@Override
	public void menuShown(final MenuEvent e)
	{
		// Old items are disposed first, so repeated showings never stack duplicate entries;
		// constants must be non-null by now, because the loop below iterates it directly.
		for (final MenuItem item : mainMenu.getItems())
		{
			item.dispose();
		}
		for (final AbstractLabAttribute item : constants)
		{
			if (showAttribute(item) && !item.isHidden())
			{
				final MenuItem menuItem = new MenuItem(mainMenu, SWT.PUSH);
				// Falls back to the attribute's name when it has no display name.
				final String name = item.getDisplayName() != null ? item.getDisplayName() : item.getName();
				menuItem.setText(name);
				// Stored on the item so the listener can read the attribute back from the event's
				// widget.
				menuItem.setData(item);
				menuItem.addSelectionListener(new SelectionAdapter()
				{

					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						// Does nothing once dynamic is disposed; dynamic is laid out before its
						// ancestors so they see its new size.
						if ((dynamic != null) && !dynamic.isDisposed())
						{
							createComposite((AbstractLabAttribute) e.widget.getData());
							container.setDirty();
							dynamic.layout();
							layoutParent(dynamic);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Recurses up the widget tree, calling layout(true) on each ancestor: for dynamic inside a
	 * section inside a form, the section is laid out, then the form, and so on until getParent
	 * returns null.
	 */
	private void layoutParent(Composite p)
	{
		if (p != null)
		{
			if (p.getParent() != null)
			{
				p.getParent().layout(true);
			}
			layoutParent(p.getParent());
		}
	}

	public void setConstants(final Collection<AbstractLabAttribute> constants)
	{
		this.constants = constants;
	}


	public void setBaseItem(final T baseItem)
	{
		this.baseItem = baseItem;
	}


	protected T getBaseItem()
	{
		return baseItem;
	}

	protected abstract boolean showAttribute(AbstractLabAttribute attribute);


	protected abstract void createComposite(AbstractLabAttribute attribute);
}
