/*
 * Builds a form panel for editing one Node: an ID label, a digits-only node ID, the name, a type
 * combo, and the X, Y, width, height and rotation fields, plus an attributes section when the
 * node-attributes feature is on and the constants registry returns a collection. Each field's
 * listener writes the edited value into the current node, tells the container it is dirty, then
 * validates and/or refreshes it. refresh loads a node into the fields with disabledNotification
 * raised, so its own setText calls do not echo back into the node. It then rebuilds the attribute
 * rows through changeNodeType, which the type combo's listener also calls.
 */
package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.pages.FloatVerifyListener;
import com.ixdedor.client.catalogeditor.ui.NodePropertyComposite;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.support.NodeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class NodeComposite extends Composite {
	/**
	 * Bit flags tested against each attribute's appliesTo mask in changeNodeType, one chosen per
	 * node type.
	 */
	public static final int IMAGE_NODE = 0x04;
	public static final int TEXT_NODE = 0x02;
	public static final int HIDDEN_NODE = 0x01;

	private IQEnumComboViewer<NodeType> type;
	private Label id;
	private Text nodeName;
	private Text x;
	private Text y;
	private Text width;
	private Text height;
	private Text rotation;
	private Node node;
	private Node previousSelection;
	private Text nodeid;
	/**
	 * Raised by refresh while it fills the widgets; every listener here returns early while it is
	 * true, so loading a node does not mark the editor dirty or write values back.
	 */
	private boolean disabledNotification;
	private IEditorPartContainer container;
	/**
	 * Rebuilt by changeNodeType: one entry per attribute row currently shown in attributesComp.
	 */
	private List<NodePropertyComposite> attributeControls = new ArrayList<NodePropertyComposite>();
	/**
	 * Edit flag from the last refresh, reused by changeNodeType when binding attribute rows,
	 * including rebuilds triggered by the type combo.
	 */
	private boolean isEdit;
	/**
	 * Stays null unless the attributes section was created, in which case changeNodeType does
	 * nothing.
	 */
	private Composite attributesComp;
	private FormToolkit toolkit;

	/**
	 * The widgets are built at once, so container must already supply a form toolkit; the fields
	 * stay empty until refresh is called.
	 */
	public NodeComposite(IEditorPartContainer container, Composite parent, int style, Node node) {
		super(parent, style);
		this.node = node;
		this.container = container;
		createContents();
	}

	/**
	 * Lays the form out as a two-column grid of label and control pairs; the listeners write into
	 * whichever node the field holds when the event fires, so a later refresh redirects them to
	 * the new node.
	 */
	public Composite createContents() {
		toolkit = container.getFormToolkit();
		toolkit.adapt(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);
		Composite main = toolkit.createComposite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);

		toolkit.createLabel(main, "ID:");
		id = toolkit.createLabel(main, "", SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(id);

		toolkit.createLabel(main, "Node ID:");
		nodeid = toolkit.createText(main, "", SWT.NONE);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(nodeid);
		nodeid.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				if (disabledNotification) {
					return;
				}

				// Rejects inserted text that is not all digits: typing "12" passes, "-1" or "a" is
				// dropped, and an empty insertion such as a deletion matches too.
				if (!Pattern.matches("^(\\d*)$", event.text)) {
					event.doit = false;
				}
			}
		});
		nodeid.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				if (!disabledNotification) {
					String st = null;
					// An emptied field is stored as node ID 0 instead of being parsed, because
					// Integer.parseInt on an empty string throws.
					if (nodeid.getText() != null && nodeid.getText().equals("")) {
						st = "0";
						node.setNodeID(Integer.parseInt(st));
					} else {
						node.setNodeID(Integer.parseInt(nodeid.getText()));
					}
					container.setDirty();
					container.validate(node);
				}
			}
		});

		toolkit.createLabel(main, "Name: ");
		nodeName = toolkit.createText(main, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeName);
		nodeName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					node.setName(nodeName.getText());
					container.setDirty();
					container.refresh(node);
					container.validate(node);
				}
			}
		});

		toolkit.createLabel(main, "Type: ");
		this.type = new IQEnumComboViewer<NodeType>(main, SWT.READ_ONLY, NodeType.class);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(this.type.getControl());
		this.type.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (disabledNotification)
					return;

				// Stores the new type and rebuilds the attribute rows, so only attributes whose
				// mask includes that type remain.
				node.setNodeType(type.getEnumSelection());
				changeNodeType(node);
				container.refresh(node);
				container.setDirty();
			}
		});

		toolkit.createLabel(main, "X: ");
		x = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(x);
		x.addVerifyListener(new FloatVerifyListener(x));
		x.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						// Text that Float.valueOf cannot parse, such as an empty field, is stored
						// as 0.0 rather than keeping the old value.
						node.setX(Float.valueOf(x.getText()));
					} catch (NumberFormatException e1) {
						node.setX(0.0f);
					}
					container.setDirty();
					container.validate(node);
					container.refresh(node);
				}
			}
		});

		toolkit.createLabel(main, "Y: ");

		y = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(y);
		y.addVerifyListener(new FloatVerifyListener(y));
		y.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						node.setY(Float.valueOf(y.getText()));
					} catch (NumberFormatException e1) {
						node.setY(0.0f);
					}
					container.setDirty();
					container.validate(node);
					container.refresh(node);
				}
			}
		});

		toolkit.createLabel(main, "Width: ");
		width = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(width);
		width.addVerifyListener(new FloatVerifyListener(width));
		width.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						node.setWidth(Float.valueOf(width.getText()));
					} catch (NumberFormatException e1) {
						node.setWidth(0.0f);
					}
					container.setDirty();
					container.validate(node);
					container.refresh(node);
				}
			}
		});

		toolkit.createLabel(main, "Height: ");
		height = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(height);
		height.addVerifyListener(new FloatVerifyListener(height));
		height.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						node.setHeight(Float.valueOf(height.getText()));
					} catch (NumberFormatException e1) {
						node.setHeight(0.0f);
					}
					container.setDirty();
					container.validate(node);
					container.refresh(node);
				}
			}
		});

		toolkit.createLabel(main, "Rotation: ");
		rotation = toolkit.createText(main, "");
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(rotation);
		rotation.addVerifyListener(new FloatVerifyListener(rotation, true));
		rotation.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!disabledNotification) {
					try {
						// Rotation edits validate but do not call container.refresh, unlike X, Y,
						// width and height.
						node.setRotation(Float.valueOf(rotation.getText()));
					} catch (NumberFormatException e1) {
						node.setRotation(0.0f);
					}
					container.setDirty();
					container.validate(node);
				}
			}
		});

		// Without the feature or a registry collection, attributesComp stays null and
		// changeNodeType returns at once.
		ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();

		if (features != null && features.isNodeAttributesEnable()) {
			Collection<NodeLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(NodeLabAttribute.class);
			if (constants != null) {
				Section attributesSection = toolkit.createSection(main, Section.TITLE_BAR | Section.DESCRIPTION);
				// Spans both grid columns and is pushed 10 pixels down from the fields above.
				GridDataFactory.fillDefaults().grab(true, true).indent(-1, 10).span(2, 1).applyTo(attributesSection);
				GridLayoutFactory.fillDefaults().applyTo(attributesSection);
				attributesSection.setText("Node Attributes");
				attributesSection.setDescription("Below are the all the attributes that define the node's properties.");
				this.attributesComp = toolkit.createComposite(attributesSection, SWT.NONE);
				GridDataFactory.fillDefaults().grab(true, true).applyTo(this.attributesComp);
				GridLayoutFactory.swtDefaults().numColumns(2).applyTo(attributesComp);
				attributesSection.setClient(attributesComp);
			}
		}

		return this;
	}

	/**
	 * Fills every field from node with listeners suppressed; name and node ID are enabled from
	 * isEdit, geometry fields and the type combo from isEnabled, and the ID label is always set.
	 */
	public void refresh(Node node, boolean isEnabled, boolean isEdit) {
		this.disabledNotification = true;
		this.node = node;
		this.isEdit = isEdit;

		nodeName.setText(node.getName());
		nodeName.setEnabled(isEdit);

		height.setText(String.valueOf(node.getHeight()));
		height.setEnabled(isEnabled);
		width.setText(String.valueOf(node.getWidth()));
		width.setEnabled(isEnabled);
		// A null rotation is shown as 0.0 without changing the node.
		rotation.setText(String.valueOf(node.getRotation() == null ? 0.0f : node.getRotation()));
		rotation.setEnabled(isEnabled);
		id.setText(String.valueOf(node.getID()));

		// A null node ID is shown as "0" while the node keeps null until the user edits the field.
		nodeid.setText(node.getNodeID() != null ? String.valueOf(node.getNodeID()) : "0");
		nodeid.setEnabled(isEdit);

		x.setText(String.valueOf(node.getX()));
		x.setEnabled(isEnabled);
		y.setText(String.valueOf(node.getY()));
		y.setEnabled(isEnabled);

		// A node with no type is given HIDDEN here, so refresh can modify the node; the other
		// branch only reassigns the existing type.
		if (node.getNodeType() != null) {
			node.setNodeType(node.getNodeType());
		} else {
			node.setNodeType(NodeType.HIDDEN);
		}

		// changeNodeType reads the type from the node, not the combo, which is why the node was
		// given a type above.
		this.type.setSelection(new StructuredSelection(node.getNodeType()));
		this.type.getControl().setEnabled(isEnabled);

		changeNodeType(node);

		// Cleared only after the combo selection and rebuild, so those programmatic changes do not
		// fire the edit listeners.
		this.disabledNotification = false;

	}

	/**
	 * Disposes every current attribute row and creates one NodePropertyComposite per non-hidden
	 * attribute whose mask includes the node's type, then binds each row to the node and lays the
	 * form out again.
	 */
	public void changeNodeType(Node node) {
		// The attributes section only exists when node attributes are enabled
		if (this.attributesComp == null) {
			return;
		}

		for (Control c : this.attributesComp.getChildren()) {
			c.dispose();
		}

		this.attributeControls.clear();

		ICatalogEditorFeatures features = CatalogEditorFeatures.getInstance().getFeatures();

		// The feature is read again here rather than remembered from createContents; if it is now
		// off, the section is left empty.
		if (features == null || !features.isNodeAttributesEnable())
			return;

		// Any type other than TEXT or IMAGE, including null, maps to HIDDEN_NODE.
		int flag = node.getNodeType() == NodeType.TEXT ? TEXT_NODE : node.getNodeType() == NodeType.IMAGE ? IMAGE_NODE : HIDDEN_NODE;

		Collection<NodeLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(NodeLabAttribute.class);
		if (constants != null) {
			for (NodeLabAttribute attribute : constants) {

				if (attribute.isHidden()) {
					continue;
				}

				// appliesTo is a binary string mask of the node types the attribute is shown for
				if (attribute.getAppliesTo() != null && (Integer.parseInt(attribute.getAppliesTo(), 2) & flag) == 0) {
					continue;
				}

				NodePropertyComposite comp = new NodePropertyComposite(container, this.toolkit,
						attribute);

				// Rows are created inside attributesComp, so the dispose loop above removes them
				// on the next rebuild.
				comp.createComposite(this.attributesComp);
				this.attributeControls.add(comp);
			}
		}

		// Since Node is Node Attribute are subjected to change, we need to
		// change NodePropertyComposite
		for (NodePropertyComposite control : this.attributeControls) {
			control.setBaseItem(node, this.isEdit);
		}
		// Three parents up from attributesComp are the section, main, then this composite, so
		// redraw and layout run on the whole node form to fit the new number of rows.
		this.attributesComp.getParent().getParent().getParent().redraw();
		this.attributesComp.getParent().getParent().getParent().layout();
	}
}
