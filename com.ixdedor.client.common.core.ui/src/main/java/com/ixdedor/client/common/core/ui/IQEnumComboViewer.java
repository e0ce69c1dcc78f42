/*
 * Combo viewer whose input is an enum class implementing IDescriptiveEnum. The content provider
 * lists that class's constants and the label provider shows each one's getDescription text. Both
 * constructors install the providers before setInput, because the viewer uses them to fill the
 * combo from the input, and both show twelve rows at once.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.data.support.IDescriptiveEnum;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class IQEnumComboViewer<T extends IDescriptiveEnum> extends ComboViewer
{
	public IQEnumComboViewer(Composite parent, int style, Class<T> clazz)
	{
		super(parent, style);
		this.getCombo().setVisibleItemCount(12);
		setLabelProvider(new IQEnumLabProvider());
		setContentProvider(new IQEnumContentProvider());
		setInput(clazz);		
	}
	
	public IQEnumComboViewer(Combo list, Class<T> clazz)
	{
		super(list);
		list.setVisibleItemCount(12);
		setLabelProvider(new IQEnumLabProvider());
		setContentProvider(new IQEnumContentProvider());
		setInput(clazz);
	}
	
	private class IQEnumContentProvider implements IStructuredContentProvider {

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			Class<T> clazz = (Class<T>) inputElement;
			// The input is the Class given to the constructor; getEnumConstants returns the
			// constants in declaration order.
			return clazz.getEnumConstants();			
		}

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}		
	}
	
	private class IQEnumLabProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			// Every element is one of the enum's constants, so the cast holds.
			return ((IDescriptiveEnum)element).getDescription();
		}
	}
	
	public void setEnumSelection(T selection){
		// Null is ignored and leaves the current selection in place.
		if(selection!=null)
			this.setSelection(new StructuredSelection(selection));
	}
	
	@SuppressWarnings("unchecked")
	public T getEnumSelection(){
		ISelection selection = super.getSelection();
		// The first selected constant, or null when nothing is selected.
		return (T) ((IStructuredSelection)selection).getFirstElement();
	}
}
