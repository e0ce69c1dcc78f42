/*
 * Lets the user pick one studio from a list of customer references, shown as a table with a
 * customer ID column and a studio name column. Typing in the search box passes the text to a
 * SearchableFilter and refreshes the table. Each selection change records the chosen customer ID,
 * and a double-click confirms the dialog like OK. The first customer is selected when the area is
 * built, so getCustID gives its ID unless the user picks another; with an empty list it stays
 * null.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.common.core.data.CustomerReference;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CustomerSelectionDialog extends TitleAreaDialog {

	private List<CustomerReference> customers;
	/**
	 * Customer ID of the last non-empty table selection; null until something has been selected.
	 */
	private String custID = null;
	private TableViewer tableViewer;
	private SearchableFilter filter;

	public CustomerSelectionDialog(Shell shell,
			List<CustomerReference> customerRefs) {
		super(shell);
		this.customers = customerRefs;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Studio Selection");
		setMessage("Select a Studio from the list below to continue with.");
		setTitleImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", "icons/iqIcon64.png").createImage());
		FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		toolkit.adapt(parent);

		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		Composite searchComp = new Composite(main, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchComp);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(searchComp);

		// Outside macOS a separate search icon label is added and the search area is widened to
		// two columns to hold it; on macOS the search field stands alone.
		boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
		if (!isMac) {
			((GridLayout) searchComp.getLayout()).numColumns = 2;
			Image searchImage = Activator.imageDescriptorFromPlugin(
					"com.ixdedor.client.publisher", "icons/menu-icons-search.gif")
					.createImage();
			Label searchLabel = new Label(searchComp, SWT.NONE);
			searchLabel.setImage(searchImage);
		}
		Text searchText = new Text(searchComp, SWT.CANCEL | SWT.SEARCH
				| SWT.BORDER | SWT.ICON);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchText);
		searchText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The filter keeps the latest text, and refresh runs it again over every row.
				filter.setFilter(((Text) e.widget).getText());
				tableViewer.refresh();
			}
		});

		tableViewer = new TableViewer(main, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		GridDataFactory.fillDefaults().grab(true, false).hint(-1, 100)
				.applyTo(tableViewer.getTable());
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);

		TableColumn custIDColumn = new TableColumn(tableViewer.getTable(),
				SWT.NONE);
		custIDColumn.setWidth(80);
		custIDColumn.setResizable(true);
		custIDColumn.setText("Customer ID");

		TableColumn studioColumn = new TableColumn(tableViewer.getTable(),
				SWT.NONE);
		studioColumn.setWidth(250);
		studioColumn.setResizable(true);
		studioColumn.setText("Studio Name");

		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			@Override
			public void dispose() {
			}

			// Always returns the whole customer list, whatever the input; hiding rows is left to
			// the filter.
			@Override
			public Object[] getElements(Object inputElement) {
				return customers.toArray();
			}
		});

		tableViewer.setLabelProvider(new ITableLabelProvider() {
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				// Column 0 shows the customer ID and column 1 the studio name; any other index
				// gets an empty string.
				if (columnIndex == 0) {
					return ((CustomerReference) element).getCustomerID();
				} else if (columnIndex == 1) {
					return ((CustomerReference) element).getStudioName();
				}
				return "";
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

		});

		filter = new SearchableFilter(
				(ITableLabelProvider) tableViewer.getLabelProvider(),
				2);
		tableViewer.setFilters(new ViewerFilter[] { filter });
		tableViewer.setInput(customers);
		tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						// An empty selection leaves the previously recorded ID in place.
						if (!selection.isEmpty()) {
							custID = ((CustomerReference) selection
									.getFirstElement()).getCustomerID();
						}
					}
				});
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Confirms with whatever ID the selection listener last recorded.
				okPressed();
			}
		});
		// Done after the selection listener is attached, so the listener records the first
		// customer's ID.
		if (!customers.isEmpty()) {
			tableViewer.setSelection(new StructuredSelection(customers.get(0)));
		}
		return main;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Studio Selection");
	}

	public String getCustID() {
		return custID;
	}
}
