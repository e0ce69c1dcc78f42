/*
 * Builds the editor panel for one product option: a scrollable area of override sections and a
 * picker for the option's display image. Each refresh, while the option attribute sets feature is
 * on, disposes every section inside main and builds them again. It always builds one section of
 * product attribute overrides, plus one section per node when the product type is PRODUCT. It then
 * chooses the image from a local file, then an http URL, and otherwise clears it.
 * createAttributeSetsSectionContents and createDisplayControl must run before refresh, because
 * refresh uses main and displayImageControl.
 */
package com.ixdedor.client.catalogeditor.common.parts;

import com.ixdedor.client.catalogeditor.IEditorPartContainer;
import com.ixdedor.client.catalogeditor.pages.ProductAbstractPage;
import com.ixdedor.client.catalogeditor.ui.NodeOptionPropertyComposite;
import com.ixdedor.client.catalogeditor.ui.OptionPropertyComposite;
import com.ixdedor.client.catalogeditor.ui.ProductOptionPropertyComposite;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.constants.impl.ProductLabAttribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.ProductType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;
import org.eclipse.ui.forms.widgets.Section;

public class ProductOptionComposite extends OptionComposite {
	private Button addButton;
	private Button removeButton;
	private Control productPage;
	private Control nodePage;
	private ScrolledPageBook book;
	private Control emptypPage;
	private ListViewer attributeSetViewer;
	/**
	 * Replaced by a new list on every createProductPage call, so it only holds the composites from
	 * the latest refresh.
	 */
	private List<OptionPropertyComposite> productProperties;
	/**
	 * Replaced by a new list on every createNodePage call, so after a refresh that builds several
	 * nodes it holds only the last node's composites.
	 */
	private List<NodeOptionPropertyComposite> nodeProperties;
	private ComboViewer nodeViewer;
	private DisplayImageControl displayImageControl;
	private MenuItem nodeMenutItem;
	/**
	 * Container that refresh empties and refills with sections; it is null until
	 * createAttributeSetsSectionContents has run.
	 */
	private Composite main;

	public ProductOptionComposite(IEditorPartContainer container, Composite parent, int style, Option option) {
		super(container, parent, style, option);
	}

	@Override
	public void createAttributeSetsSectionContents(Composite parent) {
		// Wraps the sections in a scrolled form so a product with many nodes can scroll; the 200
		// by 200 hint sets the preferred size of the form and its body.
		ScrolledForm attributeForm = toolkit.createScrolledForm(parent);
		GridDataFactory.fillDefaults().hint(200, 200).grab(true, true).applyTo(attributeForm);
		GridDataFactory.fillDefaults().hint(200, 200).grab(true, true).applyTo(attributeForm.getBody());
		GridLayoutFactory.fillDefaults().applyTo(attributeForm.getBody());
		main = toolkit.createComposite(attributeForm.getBody());
		// The vertical indent of 20 separates the sections from the top of the form body.
		GridDataFactory.fillDefaults().indent(-1, 20).grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
	}

	@Override
	protected void createDisplayControl(Composite parent) {
		displayImageControl = new DisplayImageControl(parent, 150);
		GridDataFactory.fillDefaults().applyTo(displayImageControl);
		// Each image change writes the new path straight into the option, marks the editor dirty
		// and refreshes the option so other views pick up the change.
		displayImageControl.setImageChangeListener(new DisplayImageControl.ImageChangeListener() {
			@Override
			public void handleImageChange(String newImagePath) {
				option.setDisplayImage(newImagePath);
				container.setDirty();
				container.refresh(option);
			}
		});
		UIUtils.adaptToToolkit(toolkit, displayImageControl);
	}

	private Control createNodePage(Section parent, Node node) {
		// A node with an ID gets the title "Front (3) Overrides" for name Front and ID 3; a node
		// without an ID gets only its name, without the word Overrides.
		parent.setText(node.getNodeID() != null ? String.format("%s (%s) Overrides", node.getName(), node.getNodeID().toString())
				: node.getName());

		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);

		Composite attribtues = toolkit.createComposite(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(attribtues);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(attribtues);
		// bit mask matched against the binary "applies to" value of each attribute
		int flag = node.getNodeType() == NodeType.TEXT ? NodeComposite.TEXT_NODE
				: node.getNodeType() == NodeType.IMAGE ? NodeComposite.IMAGE_NODE : NodeComposite.HIDDEN_NODE;
		Collection<NodeLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(NodeLabAttribute.class);
		nodeProperties = new ArrayList<NodeOptionPropertyComposite>();
		// Adds one property row per visible node attribute; a null appliesTo means every node
		// type, and an appliesTo that is not a binary string makes Integer.parseInt throw
		// NumberFormatException. For example, "110" parses to 6, which matches flags 2 and 4 but
		// not flag 1.
		for (NodeLabAttribute constant : constants) {
			if (constant.isHidden())
				continue;
			// if attribute does not apply to flag, skip creating ui.
			if ((constant.getAppliesTo() != null) && (Integer.parseInt(constant.getAppliesTo(), 2) & flag) == 0)
				continue;
			NodeOptionPropertyComposite composite = new NodeOptionPropertyComposite(container, toolkit, constant);
			composite.createComposite(attribtues);
			// Fills the row from this option's override for this node, using the inherited isEdit
			// to set whether it can be edited.
			composite.setProperties(option, node, isEdit);
			nodeProperties.add(composite);
		}

		// Makes the composite the section's client, so collapsing the section hides the rows.
		parent.setClient(main);
		return main;
	}

	private Control createProductPage(Section parent) {
		// The cast needs the option group's parent item to be a Product; any other parent throws
		// ClassCastException.
		Product product = (Product) option.getParentOptionGroup().getParentItem();
		parent.setText(String.format("%s Overrides", product.getName()));
		Composite main = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		Collection<ProductLabAttribute> constants = ConstantsRegistry.getInstance().getConstants(ProductLabAttribute.class);
		productProperties = new ArrayList<>();
		for (AbstractLabAttribute constant : constants) {
			if (constant.isHidden())
				continue;
			// Because && binds tighter than ||, a PRODUCT shows every visible attribute, a
			// NON_PRINT_PRODUCT shows only IDs in DP2_ATTRIBUTES, and any other product type shows
			// none.
			if (product.getProductType() == ProductType.PRODUCT
					|| product.getProductType() == ProductType.NON_PRINT_PRODUCT
					&& ProductAbstractPage.DP2_ATTRIBUTES.contains(constant.getID())) {
				ProductOptionPropertyComposite composite = new ProductOptionPropertyComposite(container, toolkit, constant);
				composite.createComposite(main);
				composite.setProperties(option, product, isEdit);
				productProperties.add(composite);
			}
		}

		parent.setClient(main);
		return main;
	}

	/**
	 * Returns the first selected attribute set, or null when the selection is empty.
	 */
	private OptionAttributeSet getAttributeSetSelection() {
		return (OptionAttributeSet) ((IStructuredSelection) attributeSetViewer.getSelection()).getFirstElement();
	}

	@Override
	public void refresh(Option option, boolean isEnabled, boolean isEdit) {
		// The superclass refreshes first, which keeps the inherited state current before the
		// sections are rebuilt.
		super.refresh(option, isEnabled, isEdit);
		if (CatalogEditorFeatures.getInstance().getFeatures().isOptionAttributeSetsEnable()) {
			// Disposing the old sections first stops repeated refreshes from stacking duplicate
			// sections.
			for (Control c : main.getChildren()) {
				c.dispose();
			}
			main.redraw();
			main.layout(true);
			Product product = (Product) option.getParentOptionGroup().getParentItem();
			Section s = toolkit.createSection(main, 10);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(s);
			createProductPage(s);
			// Only the PRODUCT type is cast to PrintProduct for its nodes, so other product types
			// get the product section alone.
			if (product.getProductType() == ProductType.PRODUCT) {
				PrintProduct printProduct = (PrintProduct) product;
				for (Node n : printProduct.getNodes()) {
					Section nodeSection = toolkit.createSection(main, 10);
					GridDataFactory.fillDefaults().grab(true, false).applyTo(nodeSection);
					createNodePage(nodeSection, n);
				}
			}
			// Lays out again so the newly created sections get their sizes and positions.
			main.redraw();
			main.layout(true);
		}
		// A path stored in the option wins only if that file exists; if the file is missing, a URL
		// starting with "http" is used, and that also matches "https".
		if (option.getDisplayImage() != null && (new File(option.getDisplayImage())).exists()) {
			displayImageControl.setImage(option.getDisplayImage());
		} else if (option.getDisplayImageURL() != null && option.getDisplayImageURL().startsWith("http")) {
			displayImageControl.setImage(option.getDisplayImageURL(), null);
		} else {
			// The cast picks the single-argument String overload, which clears the image.
			displayImageControl.setImage((String)null);
		}

		// The image picker can only be changed in edit mode, whatever the isEnabled argument is.
		UIUtils.enableControl(isEdit, displayImageControl);
	}
}
