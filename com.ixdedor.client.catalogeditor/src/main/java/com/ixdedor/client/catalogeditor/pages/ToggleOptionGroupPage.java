/*
 * An editor form page for a toggle option group of generic type T whose parent item has type G. It
 * shows the first option's ID and the group's retired date, and edits the option's name, SKU and
 * price. selectionChanged stores the group and its first option, sets the group's parent from the
 * tree path, calls the inherited handler, then calls refresh. refresh loads the widgets while the
 * inherited disabledNotification flag is set, so the modify listeners do not write those values
 * back. The section title depends on the group's type.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;
import com.ixdedor.common.core.data.lab.support.OptionGroupType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

import java.util.Locale;

public class ToggleOptionGroupPage<G extends IHandleItem, T extends OptionGroup<G>> extends OptionGroupPage {

  /**
   * Null until the first selection; getOptionGroupSectionName allows for that.
   */
  private T productOptionGroup;
  
  private Text name;
  private Text sku;
  /**
   * The group's first option; all edit fields write to it.
   */
  private Option option;
  private Text price;
  
  private Label id;
  private Label retired;
  private Composite retiredComp;
  
  public ToggleOptionGroupPage() {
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
    // Suppresses the modify listeners while widget text is loaded from the model.
    disabledNotification = true;
    name.setText(option.getName());
    if (option.getInternalLabID() != null) {
      sku.setText(option.getInternalLabID());
    } else { 
      sku.setText("");
    }
    
    // Locale.ROOT gives a '.' decimal mark that Float.valueOf in the price listener can parse; 2
    // shows as "2.00".
    price.setText(String.format(Locale.ROOT, "%.2f", option.getPrice()));
    id.setText(String.valueOf(option.getID()));
    
    retired.setText((CatalogUIUtils.isItemRetired(productOptionGroup)) ?
        String.valueOf(productOptionGroup.getRetiredOn()) : "None");
    // The retired row is visible only for a retired group, and the parent is laid out again to
    // recompute space.
    retiredComp.setVisible(CatalogUIUtils.isItemRetired(productOptionGroup));
    retiredComp.getParent().layout();
    
    name.setEnabled(isEdit());
    price.setEnabled(isEdit());
    sku.setEnabled(isEdit());
    disabledNotification = false;
  }

  @Override
  public void setFocus() {}

  @Override
  public boolean setFormInput(Object input) {
    return false;
  }

  @Override
  public void selectionChanged(IFormPart form, ISelection selection) {
    
    // The cast is unchecked, so the element's exact group type is not verified at this point.
    @SuppressWarnings("unchecked")
    T t = (T) (((IStructuredSelection)selection).getFirstElement());
    productOptionGroup = t;
    
    option = productOptionGroup.getOptions().get(0);
    
    // Set the parentItem (Product)
    ITreeSelection s = (ITreeSelection)selection;
    
    // The parent item is the tree node directly above the group in the first selected path.
    @SuppressWarnings("unchecked")
    G group = (G) s.getPaths()[0].getParentPath().getLastSegment();
    productOptionGroup.setParentItem(group); 
    
    // The inherited handler runs before refresh, after group, option and parent are all set.
    super.selectionChanged(form, selection);
    
    refresh();
  }

  @Override
  protected Composite createSectionContents(Section parent) {
    
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(main);
    
    Composite mainComp = toolkit.createComposite(main);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(mainComp);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(mainComp);
    
    
    toolkit.createLabel(mainComp, "ID: ");
  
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
    // A name edit updates both the option and the group, then the inherited refresh is called with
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
    sku.addModifyListener(new ModifyListener() {
      
      public void modifyText(ModifyEvent event) {
        if (!disabledNotification) {
          option.setInternalLabID(sku.getText());
          setDirty();
        }
      }
    });
    
    toolkit.createLabel(mainComp, "Price: ");
    price = toolkit.createText(mainComp, "");
    GridDataFactory.swtDefaults().hint(100, -1).applyTo(price);
    price.addVerifyListener(new FloatVerifyListener(price));
    price.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(ModifyEvent e) {
        // Empty text is ignored, so clearing the field keeps the last price in the model.
        if (!disabledNotification && !price.getText().isEmpty()) {
          option.setPrice(Float.valueOf(price.getText()));
          setDirty();
        }
      }
    });
    
    return main;
  }

  @Override
  protected String getOptionGroupSectionName() {
    // An IMAGE group gets the image title, an ORDER group the order title, and any other type, or
    // no selection yet, gets the product title.
    return (productOptionGroup != null) 
        ? (productOptionGroup.getType() == OptionGroupType.IMAGE) 
            ? "Toggle Image Option Properties" 
            : (productOptionGroup.getType() == OptionGroupType.ORDER ) 
                ? "Toggle Order Option Properties"
                : "Toggle Product Option Properties"
        : "Toggle Product Option Properties";
  }
}
