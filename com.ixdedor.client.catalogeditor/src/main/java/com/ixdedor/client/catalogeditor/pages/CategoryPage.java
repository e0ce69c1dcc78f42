/*
 * Shows one Category's ID and name in a two-column form section and writes name edits back to the
 * category. selectionChanged takes the category from the selection and calls refresh, which fills
 * the widgets with disabledNotification set so the name listener skips them. A user name edit
 * updates the category. It then goes through the form's container, a CatalogEditorView, to refresh
 * the category's tree node and fire the dirty property, and finally validates the category.
 */
package com.ixdedor.client.catalogeditor.pages;

import com.ixdedor.client.catalogeditor.ui.CatalogEditorView;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.common.core.data.lab.Category;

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
 * Details page for a category.
 * 
 */
public class CategoryPage extends AbstractDetailsPage {
  // =================================================
  // FIELDS
  // =================================================

  /** The category name */
  private Text categoryName;

  /** The category this page is handling */
  private Category category;

  /** The category id */
  private Label id;

  //=================================================
  //METHODS
  //=================================================
  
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
    // Set first so the setText calls below are not treated as user edits by the name listener,
    // which would otherwise fire the dirty property on every selection.
    disabledNotification = true;
    
    id.setText(String.valueOf(category.getID()));
    categoryName.setText(category.getName());
    //enable/disabled binded UI controls
    categoryName.setEnabled(isEdit()); 
    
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
    // Expects a non-empty structured selection whose first element is a Category; refresh reads it
    // without a null check.
    category = (Category) ((IStructuredSelection) selection).getFirstElement();
    refresh();
  }

  @Override
  protected Composite createSectionContents(Section parent) {
    Composite main = toolkit.createComposite(parent);
    GridDataFactory.fillDefaults().grab(true,true).applyTo(main);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
    
    //ID
    toolkit.createLabel(main, "ID: ");
    id = toolkit.createLabel(main, "", SWT.NONE);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(id);
    
    //Name
    toolkit.createLabel(main, "Name: ");
    categoryName = toolkit.createText(main, "");
    GridDataFactory.fillDefaults().grab(true, false).applyTo(categoryName);
    categoryName.addModifyListener(new ModifyListener() {
      
      @Override
      public void modifyText(final ModifyEvent e) {
        // Reached only when the user types, because refresh holds disabledNotification while it
        // sets the text.
        if(!disabledNotification) {
          category.setName(categoryName.getText());
          
          //update the tree to reflect the name change
          ((CatalogEditorView) form.getContainer()).refresh(category);
          ((CatalogEditorView) form.getContainer()).fireProperty(CommonEditor.DIRTY_PROP);
      
          validate(category);
        }
      }
    });
    
    return main;
  }

  @Override
  protected String getSectionName() {

    return "Category Properties";
  }
}
