/*
 * Edits a selection-type custom field whose choices are kept in the in-memory string list values,
 * shown by a ListViewer beside Add, Edit, Remove, Move Up and Move Down buttons. Each button
 * changes values and refreshes the viewer, and nothing reaches the field until populateField
 * copies the list into the field's selections. init replaces values with a fresh copy of the
 * field's selections, and the handlers read the values field at click time, so they act on that
 * new list.
 */
package com.ixdedor.client.publisher.ui.customdata;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.publisher.common.core.CustomDataDropdown;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CustomDropDownFieldComposite extends CustomDataFieldComposite<CustomDataDropdown> {

	private ListViewer selectionViewer;
	/**
	 * Assigned in createContents during the super constructor and, for an existing field, replaced
	 * in init; it must stay without an initializer so that those assignments survive.
	 */
	private List<String> values;
	
	public CustomDropDownFieldComposite(FormToolkit toolkit, Composite parent, CustomDataDropdown field, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, field, buttonListener);
	}

	public CustomDropDownFieldComposite(FormToolkit toolkit, Composite parent, CustomDataFieldCompositeButtonListener buttonListener) {
		super(toolkit, parent, buttonListener);
	}

	@Override
	protected String getType() {
		return "Selection";
	}

	@Override
	protected void init() {
		super.init();
		values = new ArrayList<>();
		if (field != null) {
			values.addAll(field.getSelections());
		}
		// The viewer holds the list object itself, so it must be given the new list or it would
		// keep showing the one from createContents.
		selectionViewer.setInput(values);
		selectionViewer.refresh();
	}
	
	@Override
	public void populateField() {
		if (field == null) {
			field = new CustomDataDropdown();
		}
		populateCommonField(field);
		// Replaces the contents of the list returned by getSelections rather than setting a new
		// one, so the order and any duplicates in values carry over.
		field.getSelections().clear();
		field.getSelections().addAll(values);
	}
	
	@Override
	protected void createContents() {
		super.createContents();
		
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(toolkit.createLabel(this, "Selection List"));
		Composite listComp = toolkit.createComposite(this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(listComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(listComp);
		
		values = new ArrayList<>();
		selectionViewer = new ListViewer(listComp, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		// A height hint of 150 pixels keeps the list from growing with its entries, so longer
		// lists scroll.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 150).applyTo(selectionViewer.getList());
		selectionViewer.setContentProvider(ArrayContentProvider.getInstance());
		selectionViewer.setLabelProvider(new LabelProvider());
		selectionViewer.setInput(values);
		
		Composite buttons = toolkit.createComposite(listComp);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		GridDataFactory.fillDefaults().applyTo(buttons);

		Button btnAdd = toolkit.createButton(buttons, null, SWT.PUSH);
			btnAdd.setToolTipText("Add");
			btnAdd.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
			btnAdd.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					InputDialog dialog = new InputDialog(getShell(), "Add Selection Value", "Enter a new value for selection list", "", null);
					int open = dialog.open();
					if (open == InputDialog.OK) {
						// Cancel leaves the list unchanged; an OK value is appended at the end,
						// even if it duplicates an existing entry.
						values.add(dialog.getValue());
						selectionViewer.refresh();
					}
				}
			});

		Button btnEdit = toolkit.createButton(buttons, null, SWT.PUSH);
			btnEdit.setToolTipText("Edit");
			btnEdit.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-edit.png").createImage());
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(btnEdit);
			btnEdit.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selection = (IStructuredSelection)selectionViewer.getSelection();
					Object element = selection.getFirstElement();
					InputDialog dialog = new InputDialog(getShell(), "Edit Selection Value", "Enter a new value for selection list", (String)element, null);
					int open = dialog.open();
					if (open == InputDialog.OK) {
						// Removes the old value and appends the new one, so an edited entry moves
						// to the end: editing b in [a, b, c] to x gives [a, c, x]. Only the first
						// matching string is removed.
						values.remove(element);
						values.add(dialog.getValue());
						selectionViewer.refresh();
					}
				}
			});

		Button remove = toolkit.createButton(buttons, null, SWT.PUSH);
			remove.setToolTipText("Remove");
			remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
			GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(remove);
			remove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selection = (IStructuredSelection)selectionViewer.getSelection();
					Object element = selection.getFirstElement();
					// Removes the first string equal to the first selected element.
					values.remove(element);
					selectionViewer.refresh();
				}
			});

		Button btnMoveUp = toolkit.createButton(buttons, null, SWT.PUSH);
			btnMoveUp.setToolTipText("Move Up");
			btnMoveUp.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-up.gif").createImage());
			btnMoveUp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selection = (IStructuredSelection)selectionViewer.getSelection();
					String element = (String)selection.getFirstElement();
					int index = values.indexOf(element);
					// index is -1 when nothing is selected and 0 for the top entry, and both cases
					// are skipped. For [a, b, c] with c selected, index 2 becomes 1, c is removed
					// and reinserted at 1, giving [a, c, b].
					if (index > 0) {
						index--;
						values.remove(element);
						values.add(index, element);
						selectionViewer.refresh();
					}
				}
			});

		Button btnMoveDown = toolkit.createButton(buttons, null, SWT.PUSH);
			btnMoveDown.setToolTipText("Move Down");
			btnMoveDown.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-down.gif").createImage());
			btnMoveDown.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selection = (IStructuredSelection)selectionViewer.getSelection();
					String element = (String)selection.getFirstElement();
					int index = values.indexOf(element);
					// The last entry and an empty selection are skipped. For [a, b, c] with a
					// selected, index 0 becomes 1; after the removal leaves [b, c], reinserting at
					// 1 gives [b, a, c].
					if (index >= 0 && index < values.size() - 1) {
						index++;
						values.remove(element);
						values.add(index, element);
						selectionViewer.refresh();
					}
				}
			});
	}
}
