/*
 * Shows one Catalog's ID and name in a two-column form section and writes name edits back to the
 * catalog. selectionChanged takes the catalog from the tree selection and calls refresh, which
 * copies its values into the widgets while disabledNotification is set, so the listener ignores
 * those programmatic changes. A user edit to the name updates the catalog, marks the editor dirty,
 * refreshes the tree and validates the catalog.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.utils.Utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Page handles a catalog's details.
 * 
 */
public class CatalogPage extends AbstractDetailsPage {
  // =================================================
  // FIELDS
  // =================================================

  /** The catalog's name */
  private Text catalogName;

  /** The catalog this page is handling */
  private Catalog catalog;

  /** The catalog's id */
  private Label id;

  // =================================================
  // METHODS
  // =================================================

  @Override
  public void commit(boolean onSave) {

  }

  @Override
  public void dispose() {

  }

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
    // Raised first so the setText calls below do not reach the name listener, which would write
    // the same value back and mark the editor dirty; it is lowered again at the end.
    disabledNotification = true;
    
    catalogName.setText(catalog.getName());
    id.setText(Utils.convertToString(catalog.getID()));
    
    // The name is editable only in edit mode; the ID label is always read-only.
    catalogName.setEnabled(isEdit());
    disabledNotification = false;
  }

  @Override
  public void setFocus() {

  }

  @Override
  public boolean setFormInput(Object input) {

    return false;
  }

  @Override
  public void selectionChanged(IFormPart form, ISelection selection) {
    // Expects a non-empty structured selection whose first element is a Catalog, since refresh
    // reads it without a null check.
    catalog = (Catalog) ((IStructuredSelection) selection).getFirstElement();
    refresh();
  }

  @Override
  protected Composite createSectionContents(Section parent) {
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true,true).applyTo(main);
    // Two columns: each caption label is followed by its value control on the same row.
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
    
    toolkit.createLabel(main, "ID: ");
    id = toolkit.createLabel(main, "");
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
    
    toolkit.createLabel(main, "Name: ");
    catalogName = toolkit.createText(main, "");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(catalogName);
    catalogName.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(final ModifyEvent e) {
        if(!disabledNotification) {
          catalog.setName(catalogName.getText());
          
          //mark dirty
          setDirty();
          
          //update the tree to reflect the name change
          refresh(catalog);
      
          //validate the new value
          validate(catalog);
        }
      }
    });
    
    
    return main;
  }

  @Override
  protected String getSectionName() {

    return "Catalog Properties";
  }
}
