/*
 * Combo viewer that shows twelve rows at once and can select an entry by its integer key.
 */
package com.ixdedor.client.common.core.ui;

import java.util.Map;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Combo;

public class IQComboViewer extends ComboViewer {

	public IQComboViewer(Combo list)
	{
		super(list);
		list.setVisibleItemCount(12);
	}	
	
	/**
	 * Elements must be Map.Entry values with Integer keys. A null key means 0, the first matching
	 * entry is selected, and no match leaves the selection unchanged.
	 */
	public void setSelectedItem(Integer key){
		if(key==null)
			key = 0;
		for(int i=0; i<this.listGetItemCount();i++){
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, String> obj = (Map.Entry<Integer, String>) this.getElementAt(i);
			if(key.equals(obj.getKey())){
				this.getCombo().select(i);
				break;
			}
		}
	}
}
