/*
 * Filters Subject rows by a case-insensitive substring match against first name, code or last
 * name, and lets every row through when the filter is empty or "*".
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.common.core.data.gallery.Subject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SubjectSearchFilter extends ViewerFilter {

	String filter = "";
	public void setFilter(String filter) {
		// Lowercased once here so select only lowercases the row values; the argument must not be
		// null.
		this.filter = filter.toLowerCase();
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (filter == null || filter.equals("") || filter.equals("*"))
			return true;
		Subject data = (Subject)element;
		String firstName = data.getFirstName();
		String code = data.getCode();
		String lastName = data.getLastName();
		// A null name or code never matches; for example, the filter "an" matches the last name
		// "Grant".
		if ((firstName!= null && firstName.toLowerCase().contains(filter)) 
				|| (code != null && code.toLowerCase().contains(filter)) ||
				(lastName != null && lastName.toLowerCase().contains(filter))) {
			return true;
		}
		return false;
	}

}
