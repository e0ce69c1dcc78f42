/*
 * Filters a JFace viewer by a case-sensitive substring match on each element's label text. A null
 * or empty search string lets every element through. Otherwise an element passes only if its exact
 * runtime class was given to the constructor and its label contains the string.
 */
package com.ixdedor.client.catalogeditor.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SearchableTreeFilter extends ViewerFilter {
	
	private ILabelProvider labelProvider;
	private String searchString = null;
	private List<Class<?>> elementsToSearch = new ArrayList<Class<?>>();

	public SearchableTreeFilter(ILabelProvider labelProvider, Class<?>... elementsToSearch) {
		this.labelProvider = labelProvider;
		if (elementsToSearch.length != 0)
			this.elementsToSearch = Arrays.asList(elementsToSearch);
	}
	
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || "".equals(searchString)) {
			return true;
		}

		// This is an exact class match, so subclasses of a listed class are hidden. With no
		// classes given, the list is empty and every element is hidden while a search is active.
		if (elementsToSearch.contains(element.getClass())) {
			String name = labelProvider.getText(element);
			if (name != null) {
				// Case matters, so searching "ring" does not match a label "Ring".
				if (name.contains(this.searchString))
					return true;
			}
		}
		
		return false;
	}

}
