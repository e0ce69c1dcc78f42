package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite that houses the details on an OptionGroup object.
 *
 */
public class OptionGroupComposite extends Composite {
	/**
	 * Every listener below writes to this field, not to the group passed to the constructor, so
	 * edits always reach the group most recently passed to refresh.
	 */
	private Text optionGroupName;
	private OptionGroup<? extends IHandleItem> optionGroup;
	private Label id, retired;
	private IQEnumComboViewer<DataFieldRequiredness> requirednessViewer;
	/**
	 * True while refresh fills the widgets, so the listeners skip the model writes and dirty
	 * marking that programmatic setText and setEnabledSelection would otherwise cause.
	 */
	private boolean disabledNotification;
	private IEditorPartContainer container;
	private FormToolkit toolkit;
	private Composite main, retiredComp;
	

	/**
	 * Constructs a composite based on parent, style and a
	 * corresponding option group. It also builds all of the
	 * UI.
	 *
	 * @param container The base container for all the parts
	 * @param parent The parent of this composite
	 * @param style The style bits of this composite
	 * @param optionGroup The underlying option group
	 */
	public OptionGroupComposite(IEditorPartContainer container, Composite parent, int style, OptionGroup optionGroup) {
		super(parent, style);
		this.container = container;
		this.optionGroup = optionGroup;
		this.toolkit = container.getFormToolkit();
		
		createContents();
	}
	
	/**
	 * Method to build out the ui elements for the composite.
	 * 
	 * @return this composite
	 */
	private Composite createContents() {
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this);
		GridLayoutFactory.fillDefaults().applyTo(this);
		
		Composite main = toolkit.createComposite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);
		
		toolkit.createLabel(main, "ID: ");
		Composite labels = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labels);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labels);
		id = toolkit.createLabel(labels, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
		retiredComp = toolkit.createComposite(labels);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).applyTo(retiredComp);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(retiredComp);
		toolkit.createLabel(retiredComp, "Retired On:   ");
		retired = toolkit.createLabel(retiredComp, "None");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);
		
		toolkit.createLabel(main, "Name: ");
		optionGroupName = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(optionGroupName);
		optionGroupName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if(!disabledNotification) {
					optionGroup.setName(optionGroupName.getText());
					container.setDirty();
					// The name is shown elsewhere in the editor, so the container is asked to
					// refresh this group; a requiredness change only marks the editor dirty.
					container.refresh(optionGroup);
				}
			}
		});
		
		toolkit.createLabel(main, "Type: ");
		requirednessViewer = new IQEnumComboViewer<DataFieldRequiredness>(main, SWT.DROP_DOWN | SWT.READ_ONLY, DataFieldRequiredness.class);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(requirednessViewer.getControl());
		requirednessViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if(!disabledNotification) {
					optionGroup.setRequiredness(requirednessViewer.getEnumSelection());
					container.setDirty();
				}
			}
		});
		
		return this;
	}
	
	/**
	 * Shows the given option group in the composite and sets whether its fields can be edited.
	 * 
	 * @param newOptionGroup The option group to show
	 * @param isEnabled Whether the composite is enabled
	 * @param isEdit Whether the fields can be edited
	 */
	public void refresh(OptionGroup newOptionGroup, boolean isEnabled, boolean isEdit) {
		optionGroup = newOptionGroup;
		// Must be set before any widget is filled; otherwise showing a group would write its own
		// values back and mark the editor dirty.
		disabledNotification = true;
		
		id.setText(String.valueOf(optionGroup.getID()));
		retired.setText(CatalogUIUtils.isItemRetired(optionGroup) ? String.valueOf(optionGroup.getRetiredOn()) : "None");
		retiredComp.setVisible(CatalogUIUtils.isItemRetired(optionGroup));
		// The parent is laid out again so the ID and date labels are sized for their new text
		// after the retired part is shown or hidden.
		retiredComp.getParent().layout();
		requirednessViewer.setEnumSelection(newOptionGroup.getRequiredness());
		optionGroupName.setText(optionGroup.getName());
		
		optionGroupName.setEnabled(isEdit);
		requirednessViewer.getControl().setEnabled(isEdit);
		
		// Cleared only after every widget is filled, so later user edits reach the model again.
		disabledNotification = false;
	}
}
