/*
 * Presents a boolean attribute as a single check box. Each user toggle sends the new checked state
 * to the listener, while setValue changes the box without sending SWT a selection event.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CheckboxControl extends AttributeControl<Boolean>
{
	Button button;
	public CheckboxControl(FormToolkit toolkit, AbstractLabAttribute attribute)
	{
		super(toolkit, attribute);
	}

	@Override
	protected Control createControl(Composite parent)
	{
		button = toolkit.createButton(parent, "", SWT.CHECK);
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (listener != null)
					listener.valueChanged(getAttribute(), button.getSelection());
			}
		});
		GridDataFactory.fillDefaults().applyTo(button);
		return button;
	}

	@Override
	public void setValue(Boolean value)
	{
		// The Boolean is unboxed here, so a null value throws NullPointerException, and the button
		// exists only after create has run.
		button.setSelection(value);
	}

	@Override
	public Boolean getValue()
	{
		return button.getSelection();
	}

}
