/*
 * Option group details page for groups shown under a parent item in the catalog tree. On selection
 * the group takes its parent item from the tree path, and then the inherited handling runs. Each
 * option update is passed to a CatalogOptionComposite built in createOptionPage.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.common.parts.CatalogOptionComposite;
import com.ixdedor.common.core.IHandleItem;
import com.ixdedor.common.core.data.lab.option.Option;
import com.ixdedor.common.core.data.lab.option.OptionGroup;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;

public class CatalogSelectionOptionGroupPage <G extends IHandleItem, T extends OptionGroup<G>> extends SelectionOptionGroupPage<T> {

  /** Composite that handles the adding, removing, editing, and displaying of a catalog option group's options */
  private CatalogOptionComposite optionComposite;
  
  @Override
  public void selectionChanged(IFormPart form, ISelection selection) {
    productOptionGroup = (T) ((IStructuredSelection) selection).getFirstElement();
    
    /* Set the option group's parent item to its parent element in the tree */
    ITreeSelection treeSelection = (ITreeSelection) selection;
    // The parent is the second-to-last segment of the first tree path, e.g. path [catalog, item,
    // group] yields item; this requires an ITreeSelection with at least one path.
    productOptionGroup.setParentItem((G) treeSelection.getPaths()[0].getParentPath().getLastSegment());
    
    // Runs after the parent item is set, so the inherited handling sees the group with its parent
    // already assigned.
    super.selectionChanged(form, selection);
  }
  
  @Override
  protected Composite createOptionPage(Composite parent) {
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(3).applyTo(main);

    optionComposite = new CatalogOptionComposite(this, main, SWT.NONE, null);

    return main;
  }

  @Override
  protected void updateOption(Option option) {
    // Passes the option together with the page's enabled flag and edit mode to the composite.
    optionComposite.refresh(option, isEnabled, isEdit());
  }
  
}
