/*
 * Shows an attribute whose rule offers a fixed list of SelectionValue items as a read-only combo.
 * Items are displayed by their display label but exchanged as their value string. setValue selects
 * the matching item, getValue returns the value of the selected item, and a user selection
 * forwards that same string to the listener.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.lab.support.SelectionValue;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DropdownControl extends AttributeControl<String>
{
	ComboViewer viewer;

	public DropdownControl(FormToolkit toolkit, AbstractLabAttribute attribute)
	{
		super(toolkit, attribute);
	}

	@Override
	protected Control createControl(Composite parent)
	{
		viewer = new ComboViewer(parent, SWT.READ_ONLY|SWT.DROP_DOWN);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (listener != null)
				{
					// The selection is read from the viewer, and an empty selection gives null and
					// is not reported.
					SelectionValue value = (SelectionValue)((IStructuredSelection)viewer.getSelection()).getFirstElement();
					if (value != null)
						listener.valueChanged(getAttribute(), value.getValue());
				}
			}
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider(){
			public String getText(Object element)
			{
				SelectionValue sv = (SelectionValue)element;
				return sv.getDisplayLabel();
			}
		});
		// Without a rule or its selection values the combo gets no input and stays empty.
		if (getAttribute().getRule() != null && getAttribute().getRule().getSelectionValues() != null)
		{
			viewer.setInput(getAttribute().getRule().getSelectionValues());
		}
		GridDataFactory.fillDefaults().applyTo(viewer.getControl());
		return viewer.getControl();
	}
	@Override
	public void setValue(String value)
	{
		// Only the first item whose value equals the argument is selected, and if none matches, as
		// with a null argument, the previous selection stays.
		if (getAttribute().getRule() != null && getAttribute().getRule().getSelectionValues() != null)
		{
			SelectionValue[] selectionValues = getAttribute().getRule().getSelectionValues();
			for (SelectionValue v : selectionValues)
				if (v.getValue().equals(value))
				{
					viewer.setSelection(new StructuredSelection(v));
					break;
				}
		}
	}
	@Override
	public String getValue()
	{
		// Returns null when nothing is selected.
		SelectionValue value = (SelectionValue)((IStructuredSelection)viewer.getSelection()).getFirstElement();
		if (value != null)
			return value.getValue();
		return null;
	}
}
