/*
 * An editor form page for a product option group that holds one text option. It shows the option's
 * ID, retired date, name, SKU, requiredness, price, maximum length and single/multi-line mode, and
 * writes each edit straight into the model objects. selectionChanged takes the group from the tree
 * selection, uses its first option as the TextOption, sets the group's parent product from the
 * tree path, then calls refresh to fill the widgets. createSectionContents must already have built
 * those widgets. While refresh writes to the widgets it sets the inherited disabledNotification
 * flag, so the listeners ignore those changes. When the option-attribute-set feature is on and the
 * product is a PrintProduct, refresh also rebuilds one checkbox per hidden node; each checkbox
 * adds or removes an "applyText" node attribute set on the option.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.common.core.data.constants.ConstantsRegistry;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;
import com.ixdedor.common.core.data.constants.impl.NodeLabAttribute;
import com.ixdedor.common.core.data.lab.Attribute;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.option.NodeAttributeSet;
import com.ixdedor.common.core.data.lab.option.OptionAttributeSet;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.option.TextOption;
import com.ixdedor.common.core.data.lab.support.NodeType;
import com.ixdedor.common.core.data.support.DataFieldRequiredness;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

public class TextOptionGroupPage extends OptionGroupPage {

  /**
   * The group currently shown, replaced on each selectionChanged; requiredness and the retired
   * state are read from it rather than from the option.
   */
  private ProductOptionGroup productOptionGroup;
  
  private Text name;
  private Text sku;
  /**
   * First option of the group, cast to TextOption; the name, SKU, price, length and line-mode
   * fields all edit it.
   */
  private TextOption option;
  private Text price;
  
  private Label id;
  private Label retired;
  private Composite retiredComp;

  private Text tbMaxChars;
  private Button btnSingleLine;
  private Button btnMultiLine;
  
  private IQEnumComboViewer<DataFieldRequiredness> requirednessViewer;
  
  /**
   * Created only if the option-attribute-sets feature was on when the contents were built; refresh
   * uses it under the same feature check and rebuilds its children each time.
   */
  private Composite attributeComp;
  
  public TextOptionGroupPage() {
  }
  

  @Override
  public void commit(boolean onSave) {}

  @Override
  public void dispose() {}

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isStale() {
    return false;
  }

  @Override
  public void refresh() {
    // Setting widget text fires the modify listeners; the flag makes them skip, so loading values
    // is not recorded as an edit and does not recurse into another refresh.
    disabledNotification = true;
    
    name.setText(option.getName());
    
    // SWT's Text.setText rejects null, so a missing SKU is shown as an empty string.
    if (option.getInternalLabID() != null) {
      sku.setText(option.getInternalLabID());
    } else { 
      sku.setText("");
    }
    
    requirednessViewer.setEnumSelection(productOptionGroup.getRequiredness());
    
    // Locale.ROOT keeps '.' as the decimal mark, so the price listener's Float.valueOf can read
    // the text back; a price of 3.5 shows as "3.50".
    price.setText(String.format(Locale.ROOT, "%.2f", option.getPrice()));
    id.setText(String.valueOf(option.getID()));
    
    retired.setText((CatalogUIUtils.isItemRetired(productOptionGroup)) ?
        String.valueOf(productOptionGroup.getRetiredOn()) : "None");
    // The retired row is hidden unless the group is retired, and the parent is laid out again so
    // the space is recomputed.
    retiredComp.setVisible(CatalogUIUtils.isItemRetired(productOptionGroup));
    retiredComp.getParent().layout();
    
    tbMaxChars.setText(Integer.toString(option.getMaxlength()));
    // Both radio buttons are set explicitly because a programmatic setSelection does not clear the
    // sibling radio.
    btnSingleLine.setSelection(!option.isMultiline());
    btnMultiLine.setSelection(option.isMultiline());
    
    // Editability follows isEdit() at every refresh, so changing modes takes effect on the next
    // refresh.
    name.setEnabled(isEdit());
    price.setEnabled(isEdit());
    tbMaxChars.setEnabled(isEdit());
    btnSingleLine.setEnabled(isEdit());
    btnMultiLine.setEnabled(isEdit());
    sku.setEnabled(isEdit());
    requirednessViewer.getCombo().setEnabled(isEdit());
    
    if (CatalogEditorFeatures.getInstance().getFeatures().isOptionAttributeSetsEnable()) {
      // The parent item was set on the group in selectionChanged from the tree path.
      Product product = (Product) option.getParentOptionGroup().getParentItem();
      if (product instanceof PrintProduct) {
        
        // Old checkboxes are disposed first so that repeated refreshes do not pile up controls;
        // the blank label then fills the first row.
        for (Control control : attributeComp.getChildren()) 
          control.dispose();
        attributeComp.layout();
        
        toolkit.createLabel(attributeComp, "");
        
        PrintProduct printProduct = (PrintProduct) product;
        
        // Records whether any HIDDEN node exists; if none does, a message takes the place of the
        // checkboxes.
        boolean found = false;
        Iterator<Node> iterNode = printProduct.getNodes().iterator();
        
        while(iterNode.hasNext()) {
          final Node node = iterNode.next();

          if (node.getNodeType() == NodeType.HIDDEN) {
            found = true;
            
            // For a node named "Back" with ID 7 the label reads "Apply Text to Back (7)"; a null
            // ID leaves the brackets empty.
            String button_text = String.format("Apply Text to %s (%s)", node.getName(), 
                (node.getNodeID() != null) ? node.getNodeID().toString() : "");
            
            final Button button = toolkit.createButton(attributeComp, button_text, SWT.CHECK);
            
            GridDataFactory.fillDefaults().applyTo(button);
            button.setEnabled(isEdit());
             
            // Unchecking removes the set found for this node's ID. Checking appends a new set
            // whose only attribute is applyText="true". Both paths mark the page dirty.
            button.addSelectionListener(new SelectionAdapter() {
              
              @Override
              public void widgetSelected(SelectionEvent e) {
                List<OptionAttributeSet> attributeSets = 
                    option.getAttributeSets();
                
                if (button.getSelection() == false) {
                  
                  NodeAttributeSet remove = getAttributeSet(node.getNodeID());
                  if (remove != null) {
                    attributeSets.remove(remove);
                  }
                  
                } else {

                      
                  NodeAttributeSet newSet = new NodeAttributeSet();
                  // A node without an ID is stored under the node ID "0".
                  newSet.setNodeID((node.getNodeID() != null) ? 
                      node.getNodeID().toString() : "0");
                  
                  Attribute nodeAttribute = new Attribute();
                  nodeAttribute.setAttribute((AbstractLabAttribute) ConstantsRegistry.getInstance()
                      .getConstantByName(NodeLabAttribute.class, "applyText"));
                  nodeAttribute.setAttributeValue(Boolean.TRUE.toString());
                  nodeAttribute.setParent(newSet);
                  newSet.setAttributes(Collections.singletonList(nodeAttribute));
                            
                  newSet.setParentOption(option);
                  option.getAttributeSets().add(newSet);
                }
                setDirty();
              }
              
            });
            
            // Initial state: the box is checked only when this node's set has an applyText
            // attribute whose value is exactly "true"; without a set it keeps SWT's default
            // unchecked state.
            NodeAttributeSet attributeSet = getAttributeSet(node.getNodeID());
            if (attributeSet != null) {
              Attribute attribute = attributeSet.getAttribute(ConstantsRegistry.getInstance()
                  .getConstantByName(NodeLabAttribute.class, "applyText"));
              if (attribute != null) {
                if ((attribute.getAttributeValue() != null) && (attribute.getAttributeValue().equals(Boolean.TRUE.toString()))) {
                  button.setSelection(true);
                  continue;
                } else {
                  button.setSelection(false);
                }
              } else {
                button.setSelection(false);
              }
            }
          } 
        }

        if (!found) {
          toolkit.createLabel(attributeComp, "There are no Hidden nodes on this product.");
        } 
        
        // Redraw and relayout both the composite and its parent so the rebuilt children get sizes
        // and become visible.
        attributeComp.getParent().redraw();
        attributeComp.redraw();
        attributeComp.getParent().layout(true);
        attributeComp.layout();        
      }
    }
    
    disabledNotification = false;
  }

  /**
   * Scans the option's attribute sets in order and returns the first NodeAttributeSet whose string
   * node ID equals nodeID.toString(), so 7 matches "7". Returns null when nodeID is null or
   * nothing matches.
   */
  private NodeAttributeSet getAttributeSet(Integer nodeID) {
    List<OptionAttributeSet> attributeSets = option.getAttributeSets();
    for (OptionAttributeSet set : attributeSets) {
      if (set instanceof NodeAttributeSet) {
        NodeAttributeSet nodeSet = (NodeAttributeSet) set;
        if (nodeSet.getNodeID() != null && nodeID != null && nodeSet.getNodeID().equals(nodeID.toString()))
          return nodeSet;
      }
    }
    return null;
  }
  
  @Override
  public void setFocus() {}

  @Override
  public boolean setFormInput(Object input) {
    return false;
  }

  @Override
  public void selectionChanged(IFormPart form, ISelection selection) {
    
    // The selection must be a tree selection whose first element is a ProductOptionGroup with at
    // least one option, the first being a TextOption; anything else fails here with a cast or
    // index exception.
    productOptionGroup = (ProductOptionGroup)((IStructuredSelection)selection).getFirstElement();
    option = (TextOption) productOptionGroup.getOptions().get(0);
    
    ITreeSelection s = (ITreeSelection)selection;
    // The group's parent product is the tree node just above the group, that is, the last segment
    // of the first path's parent path.
    productOptionGroup.setParentItem((Product) s.getPaths()[0]
        .getParentPath().getLastSegment()); // Set the parentItem (Product)
    
    // Refresh runs only after both group and option are assigned, because it reads from both.
    refresh();
  }

  @Override
  protected Composite createSectionContents(Section parent) {
    
    // The outer one-column composite holds a two-column grid of label and field pairs.
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
    
    Composite mainComp = toolkit.createComposite(main);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(mainComp);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(mainComp);
    
    
    toolkit.createLabel(mainComp, "ID: ");
  
    // A nested two-column row puts the ID on the left, taking the spare width, with the retired
    // info aligned right.
    Composite labels = toolkit.createComposite(mainComp);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(labels);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(labels);
    
    id = toolkit.createLabel(labels, "");
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
    
    retiredComp = toolkit.createComposite(labels);
    GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(retiredComp);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(retiredComp);
    
    toolkit.createLabel(retiredComp, "Retired On:   ");
    retired = toolkit.createLabel(retiredComp, "None");
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(retired);
    
    toolkit.createLabel(mainComp, "Name: ");
    name = toolkit.createText(mainComp, "");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(name);
    // A name edit goes to both the option and the group, then the inherited refresh is called with
    // the group.
    name.addModifyListener(new ModifyListener() {
      
      public void modifyText(ModifyEvent event) {
        if (!disabledNotification) {
          option.setName(name.getText());
          productOptionGroup.setName(name.getText());
          setDirty();
          
          refresh(productOptionGroup);
        }
      }
    });
    
    toolkit.createLabel(mainComp, "SKU: ");
    sku = toolkit.createText(mainComp, "");
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(sku);
    // Clearing the SKU stores an empty string, not null.
    sku.addModifyListener(new ModifyListener() {
      
      public void modifyText(ModifyEvent event) {
        if (!disabledNotification) {
          option.setInternalLabID(sku.getText());
          setDirty();
        }
      }
    });
    
    toolkit.createLabel(mainComp, "Type: ");
    // Requiredness is stored on the group, not on the option.
    requirednessViewer = 
        new IQEnumComboViewer<DataFieldRequiredness>(mainComp, SWT.DROP_DOWN | SWT.READ_ONLY, DataFieldRequiredness.class);
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(requirednessViewer.getControl());
    requirednessViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        if (!disabledNotification) {
          productOptionGroup.setRequiredness(requirednessViewer.getEnumSelection());
          setDirty();
        }
      }
    });
    
    
    toolkit.createLabel(mainComp, "Price: ");
    price = toolkit.createText(mainComp, "");
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
    price.addVerifyListener(new FloatVerifyListener(price));
    // Empty text is skipped, so clearing the field keeps the previous price in the model.
    price.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        if (!disabledNotification && !price.getText().isEmpty()) {
          option.setPrice(Float.valueOf(price.getText()));
          setDirty();
        }
      }
    });
    
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.BEGINNING)
        .applyTo(toolkit.createLabel(mainComp, "Max Character Limit"));
    
    Composite compText = toolkit.createComposite(mainComp);
    GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 5)
        .applyTo(compText);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
        .applyTo(compText);
    tbMaxChars = toolkit.createText(compText, null, SWT.BORDER);
    GridDataFactory.swtDefaults().hint(100, -1).span(2, 1)
        .applyTo(tbMaxChars);
    // Only digits can be typed here, so the listener below only has to treat empty text as 0; for
    // example "250" sets a limit of 250.
    tbMaxChars.addVerifyListener(tbVerifyListener);
    tbMaxChars.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        if (!disabledNotification) {
          String maxText = tbMaxChars.getText();
          int max = 0;
          if (maxText != null && !"".equals(maxText))
            max = Integer.parseInt(maxText);
          option.setMaxlength(max);
          setDirty();
        }
      }

    });
    

    btnSingleLine = toolkit.createButton(compText, "Single Line", SWT.RADIO);
    btnSingleLine.setSelection(true);
    btnMultiLine = toolkit.createButton(compText, "Multi Line", SWT.RADIO);
    // Only the multi-line button has a listener; SWT also notifies a radio button when it loses
    // selection, so choosing Single Line reaches that listener too.
    btnMultiLine.addSelectionListener(btnMultiLineListener);
    
    // The hidden-node section exists only when the feature is enabled at creation time.
    if (CatalogEditorFeatures.getInstance().getFeatures().isOptionAttributeSetsEnable()) {
      Section section = toolkit.createSection(mainComp, Section.DESCRIPTION | Section.TITLE_BAR);
      section.setText("Hidden Node Selection");
      section.setDescription("Text entered for this option can be applied to Hidden nodes. Select a Hidden node from the list.");
      GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(section);
      GridLayoutFactory.fillDefaults().applyTo(section);    
      
      attributeComp = toolkit.createComposite(section, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(attributeComp);
      GridLayoutFactory.fillDefaults().applyTo(attributeComp);
      
      section.setClient(attributeComp);      
    }
    
    return main;
  }
  
  /**
   * Rejects any inserted text with a non-digit, so pasting "12a" is refused. Deletions pass
   * because their empty text matches "[0-9]*". While disabledNotification is set, all text is
   * accepted so refresh can write values.
   */
  private VerifyListener tbVerifyListener = new VerifyListener() {

    @Override
    public void verifyText(VerifyEvent e) {

      if (disabledNotification)
        return;

      if (e.widget == tbMaxChars && !Pattern.matches("[0-9]*", e.text))
        e.doit = false;

    }

  };
  
  /**
   * On each toggle of the radio pair the multiline flag is set to this button's current state, so
   * it becomes false when Single Line is chosen.
   */
  private SelectionAdapter btnMultiLineListener = new SelectionAdapter() {
    
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Multiline follows the multi-line button's own selection.
      option.setMultiline(btnMultiLine.getSelection());
      setDirty();
    }
    
  };

  @Override
  protected String getOptionGroupSectionName() {
    // The section title is fixed for text option groups.
    return "Text Option Properties";
  }
}
