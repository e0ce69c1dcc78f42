/*
 * Wraps a multi-select subject table with a search box above it that refilters the rows on every
 * keystroke through a SubjectSearchFilter. It has an unlabelled narrow column followed by First
 * Name, Last Name and Online Code columns. The table starts sorted by First Name in ascending
 * order. Callers reach the inner TableViewer through pass-through methods for input, refresh,
 * selection and listeners.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.common.core.ui.view.StandardTableSorter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.data.gallery.Subject;

import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SearchableSubjectTable extends Composite {

	private TableViewer viewer;

	private SubjectSearchFilter filter;

	public SearchableSubjectTable(Composite parent, int style, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		toolkit.adapt(this);

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		// On macOS the search icon label is left out, so the search field spans both grid columns;
		// elsewhere the icon takes the first column.
		boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
		if (!isMac) {
			Label label = toolkit.createLabel(this, "");
			label.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif").createImage());
		}
		Text searchText = toolkit.createText(this, null, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).span(isMac ? 2 : 1, 1).applyTo(searchText);

		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateFilter(((Text) e.widget).getText());
			}
		});

		viewer = new TableViewer(toolkit.createTable(this, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION));
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 200).span(2, 1).applyTo(viewer.getTable());
		Map<String, Subject.Property> mappings = Subject.getFieldMappingByName(true);

		// Leading 30-pixel column with no header text and no COLUMN_PROPERTY data.
		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setWidth(30);
		column.setResizable(true);

		column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setText("First Name");
		column.setWidth(120);
		column.setResizable(true);
		// Stores the column's Subject.Property under the COLUMN_PROPERTY key for code that reads
		// column data.
		column.setData("COLUMN_PROPERTY", mappings.get("firstName"));

		column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setText("Last Name");
		column.setWidth(120);
		column.setResizable(true);
		column.setData("COLUMN_PROPERTY", mappings.get("lastName"));

		column = new TableColumn(viewer.getTable(), SWT.NONE);
		column.setText("Online Code");
		column.setWidth(100);
		column.setResizable(true);
		column.setData("COLUMN_PROPERTY", mappings.get("code"));

		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new SubjectLabelProvider(viewer));

		StandardTableSorter sorter = new StandardTableSorter(viewer);
		viewer.setSorter(sorter);
		// Index 1 is First Name, since index 0 is the untitled column.
		viewer.getTable().setSortColumn(viewer.getTable().getColumn(1));
		viewer.getTable().setSortDirection(SWT.UP);

		filter = new SubjectSearchFilter();
		// Replaces any existing filters with this one filter.
		viewer.setFilters(new ViewerFilter[] { filter });
	}

	/**
	 * Each text change stores the new filter text and refreshes the whole viewer so it is filtered
	 * again.
	 */
	protected void updateFilter(String text) {
		filter.setFilter(text);
		viewer.refresh();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public void setViewerInput(Object input) {
		viewer.setInput(input);
	}

	public void refresh() {
		viewer.refresh();
	}

	public IStructuredSelection getStructuredSelection() {
		return (IStructuredSelection) viewer.getSelection();
	}

	/**
	 * Passing true scrolls the selected rows into view.
	 */
	public void setSelection(StructuredSelection structuredSelection) {
		viewer.setSelection(structuredSelection, true);
	}

	public TableViewer getViewer() {
		return viewer;
	}
}
