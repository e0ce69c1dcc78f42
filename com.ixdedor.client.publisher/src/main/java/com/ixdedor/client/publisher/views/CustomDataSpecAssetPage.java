/*
 * Shows the custom data specs held by the CustomDataSpecManager singleton in a sortable,
 * searchable table, with a side panel for creating, opening, duplicating, removing, archiving and
 * unarchiving them. The page registers as an update listener when constructed and unregisters when
 * its root composite is disposed. The table gets its rows only in handleCustomDataSpecUpdate,
 * which resets the input on the UI thread and rewrites the title with the visible row count. The
 * action buttons hand their changes to the manager instead of editing rows, and createPage ends by
 * asking the manager to refresh, so the first rows arrive through that same callback.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.client.common.core.ui.view.StandardTableSorter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.ui.dialogs.CustomDataSpecDialog;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.publisher.common.core.CustomDataSpec;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CustomDataSpecAssetPage implements IAssetPage, Constants,CustomDataSpecManager.ICustomDataSpecUpdateListener {

  /**
   * {0} receives the number of rows left after filtering, for example "Custom Data (12)".
   */
  private static final String FORM_TEXT_TEMPLATE="Custom Data ({0})";
  
  private Form form;
  private TableViewer tableViewer;
	private Button clone;
	private Button remove;
	private Button edit;
	private Button archive;
	private Button unarchive;
	private SearchableFilter filter;
	/**
	 * While true, specs whose isActive() is false (shown as archived) are hidden; the "Archived"
	 * checkbox flips it.
	 */
	private boolean activeOnly=true;
	
	public CustomDataSpecAssetPage() {
	  // The listener is registered at construction; handleCustomDataSpecUpdate skips updates that
	  // arrive before createPage has built form and tableViewer.
	  CustomDataSpecManager.getInstance().addListener(this);
	}

  @Override
  public String getPageName() {
    return "Custom Data";
  }

  @Override
  public Image getPageImage() {
    return Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_custom-data16x16.png").createImage();
  }
  
  public Control createPage(FormToolkit toolkit, Composite parent) {
    Composite main = toolkit.createComposite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
    GridLayoutFactory.fillDefaults().applyTo(main);
    // Unregistering on dispose stops the manager from calling back into a page whose form and
    // table widgets are gone.
    main.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        CustomDataSpecManager.getInstance().removeListener(CustomDataSpecAssetPage.this);
      }
    });
  
    FormColors colors=toolkit.getColors();
    Color top=colors.getColor(IFormColors.H_GRADIENT_END);
    Color bot=colors.getColor(IFormColors.H_GRADIENT_START);
    
    form = toolkit.createForm(main);
    form.setText("Custom Data");
    form.setTextBackground(new Color[] { top, bot }, new int[] { 100 }, true);
    // Two columns: the table on the left and the action and filter panel on the right.
    form.getBody().setLayout(new GridLayout(2, false));
    
    GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
    
    form.getToolBarManager().add(new ControlContribution("Search") {
      @Override
      protected Control createControl(final Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(main);
        GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);
        
        // The separate search-icon label and the second grid column are added only when the OS is
        // not macOS; there the Text alone is shown.
        boolean isMac = Platform.getOS().equals(Platform.OS_MACOSX);
        if (!isMac) {
          ((GridLayout) main.getLayout()).numColumns = 2;
          Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif")
              .createImage();
          Label l = new Label(main, SWT.NONE);
          l.setImage(searchImage);
        }
        
        Text t = new Text(main, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        GridDataFactory.fillDefaults().hint(250, SWT.DEFAULT).applyTo(t);
        // Every edit of the search text refilters the table at once.
        t.addModifyListener(new ModifyListener() {
          @Override
          public void modifyText(ModifyEvent e) {
            Text text = (Text) e.widget;
            setSearchFilter(text.getText());
          }
        });
        
        return main;
      }
    });
    
    form.getToolBarManager().add(refreshAction);
    
    form.updateToolBar();
    
    tableViewer = new TableViewer(form.getBody(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
    tableViewer.getTable().setHeaderVisible(true);
    tableViewer.getTable().setLinesVisible(true);
    // The height hint of 100 sets a starting height, while grab lets the table grow into the spare
    // space.
    GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 100).applyTo(tableViewer.getControl());
    tableViewer.setContentProvider(ArrayContentProvider.getInstance());
    
    CustomDataSpecLabelProvider labelProvider=new CustomDataSpecLabelProvider();
    tableViewer.setLabelProvider(labelProvider);
    
    // Column order must match the indexes used in getColumnText and getRawData (0 ID, 1 Name, 2
    // Jobs, 3 Last Modified, 4 Archived).
    createColumn(tableViewer, "ID", 60);
    createColumn(tableViewer, "Name", 300);
    createColumn(tableViewer, "Jobs", 100);
    createColumn(tableViewer, "Last Modified", 150);
    createColumn(tableViewer, "Archived", 80);
    
    StandardTableSorter sorter=new StandardTableSorter(tableViewer);
    tableViewer.setSorter(sorter);
    // Marks column 3, Last Modified, in the header as the sort column, with a descending
    // direction.
    tableViewer.getTable().setSortColumn(tableViewer.getTable().getColumn(3));// default - Last Modified
    tableViewer.getTable().setSortDirection(SWT.DOWN);

    // The filter receives the label provider and the column count, which is 5 at this point.
    filter=new SearchableFilter(labelProvider,tableViewer.getTable().getColumnCount());
    ViewerFilter activeFilter = new ViewerFilter() {
      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // activeOnly is read on each call, so changing it has no effect until
        // tableViewer.refresh() runs.
        if (activeOnly) {
          return ((CustomDataSpec) element).isActive();
        } else {
          return true;
        }
      }
    };

    // A row is shown only when both the search filter and the active filter accept it.
    tableViewer.setFilters(new ViewerFilter[] { filter,activeFilter });
    
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection s=(IStructuredSelection)event.getSelection();
        
        // Open and Duplicate work on one spec, so they are enabled only for a selection of exactly
        // one row.
        if (s.size()==1) {
          edit.setEnabled(true);
	        clone.setEnabled(true);
        }
        else {
          edit.setEnabled(false);
          clone.setEnabled(false);
        }
        
        // only specs not used by any job can be removed
        Iterator i=s.iterator();
        // Remove starts enabled only for a non-empty selection and turns off at the first spec
        // whose getGalleries() is not 0; for example, Jobs counts of 0 and 3 leave it disabled.
        boolean delete=(!s.isEmpty());
        while (i.hasNext() && delete) {
          CustomDataSpec spec=(CustomDataSpec)i.next();
          delete=spec.getGalleries()==0;
        }
        // isActive stays null until the first spec is seen and then holds the AND of all
        // isActive() values; allSame drops to false when any spec differs from the first. Two
        // active specs give true/true, which enables Archive; an active and an archived spec give
        // allSame false, which disables both buttons.
        Boolean isActive=null;
        boolean allSame = true;
        if(!s.isEmpty()){
          Iterator<CustomDataSpec> iter=s.iterator();
          while(iter.hasNext()){
            CustomDataSpec spec=iter.next();
            if(isActive!=null && isActive!=spec.isActive()){
              allSame=false;
            }
            if(isActive==null){
              isActive=spec.isActive();
            }
            isActive=isActive && spec.isActive();
          }
        }
        
       // The && short-circuits on an empty selection, so the null isActive is never unboxed.
       archive.setEnabled(!s.isEmpty() && isActive && allSame);
       unarchive.setEnabled(!s.isEmpty() && !isActive && allSame);
       remove.setEnabled(delete);
      }
    });
    
    // A double-click does the same as the Open button.
    tableViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        openCustomDataSpec();
      }
    });
    
    // side panel
    Composite compActions=toolkit.createComposite(form.getBody(), SWT.NONE);
    RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).fill(true).applyTo(compActions);
    compActions.setLayoutData(new GridData(GridData.FILL_VERTICAL));
    
    // action section
    Section secActions=toolkit.createSection(compActions, Section.TITLE_BAR);
    secActions.setText("Actions");
    
    Composite secActionsClient=toolkit.createComposite(secActions);
    secActionsClient.setLayout(new GridLayout());
    
    Button create=toolkit.createButton(secActionsClient, "New", SWT.PUSH);
    create.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).hint(100,SWT.DEFAULT).applyTo(create);
    create.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // A null spec makes the dialog start a new one; the result is saved only on OK and only
        // when the dialog returns a spec.
        CustomDataSpecDialog dialog=new CustomDataSpecDialog(Display.getDefault().getActiveShell(),null);
        
        if (dialog.open()==Dialog.OK) {
          if (dialog.getSpec() != null) {
            CustomDataSpecManager.getInstance().saveSpec(dialog.getSpec());
          }
        }
      }
    });
    
    edit=toolkit.createButton(secActionsClient, "Open", SWT.PUSH);
    edit.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open.gif").createImage());
    edit.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(edit);
    edit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        openCustomDataSpec();
      }
    });
    
    clone=toolkit.createButton(secActionsClient, "Duplicate", SWT.PUSH);
    clone.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-copy.png").createImage());
    clone.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(clone);
    clone.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The first selected spec is serialized to a string and deserialized back, then given ID 0
        // before it is offered in the dialog as the starting point of the duplicate.
        CustomDataSpec spec=(CustomDataSpec)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
        spec=Utils.deserialize(CustomDataSpec.class, Utils.serializeToString(spec));
        spec.setID(0);
        
        CustomDataSpecDialog dialog=new CustomDataSpecDialog(Display.getDefault().getActiveShell(),spec);
        
        if (dialog.open()==Dialog.OK) {
          if (dialog.getSpec() != null) {
            CustomDataSpecManager.getInstance().saveSpec(dialog.getSpec());
          }
        }
      }
    });
    
    remove=toolkit.createButton(secActionsClient, "Remove", SWT.PUSH);
    remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
    remove.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(remove);
    remove.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // All selected specs go to the manager in one call; the button is enabled only when none
        // of them has galleries.
        CustomDataSpecManager.getInstance().removeSpecs(((IStructuredSelection)tableViewer.getSelection()).toList());
      }
    });
    
    archive = toolkit.createButton(secActionsClient, "Archive", SWT.PUSH);
    archive.setToolTipText("Archive the Selected Price Sheet");
    archive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_archive.png"));
    archive.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(archive);
    
    archive.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        // One selected spec is named in the prompt; several are counted, for example "archive
        // these 3 Custom Data Fields?".
        if (!selection.isEmpty()) {
          String message;
          if (selection.size() == 1) {
            message = "Are you sure you'd like to archive Custom Data Fields: "
                + (((CustomDataSpec) selection.getFirstElement()).getName()) + " ?";
          } else {
            message = "Are you sure you'd like to archive these " + Integer.toString(selection.size())
                + " Custom Data Fields?";
          }
          boolean result = MessageDialog
              .open(MessageDialog.CONFIRM, Display.getCurrent().getActiveShell(), "Archive Custom Data Fields",
                  message, SWT.SHEET);
          if (result) {
            // The selection is read again after the confirmation; true archives the specs, while
            // the Unarchive button passes false.
            CustomDataSpecManager.getInstance().archiveCustomDataSpec(
                ((IStructuredSelection) tableViewer.getSelection()).toList(), true);
          }
        }
      }
      
    });
    
    unarchive = toolkit.createButton(secActionsClient, "Unarchive", SWT.PUSH);
    unarchive.setToolTipText("Unarchive the Selected Price Sheet");
    unarchive.setImage(CommonClientUI.getDefault().getImage("icons/button/button_unarchive.png"));
    unarchive.setEnabled(false);
    GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(unarchive);
    unarchive.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        if (!selection.isEmpty()) {
          String message;
          if (selection.size() == 1) {
            message = "Are you sure you'd like to unarchive Custom Data Fields: "
                + (((CustomDataSpec) selection.getFirstElement()).getName()) + " ?";
          } else {
            message = "Are you sure you'd like to unarchive these " + Integer.toString(selection.size())
                + " Custom Data Fields?";
          }
          boolean result = MessageDialog.open(MessageDialog.CONFIRM, Display.getCurrent().getActiveShell(),
              "Unarchive Custom Data Fields", message, SWT.SHEET);
          if (result) {
            // false is the unarchive direction of the same manager call that Archive uses with
            // true.
            CustomDataSpecManager.getInstance().archiveCustomDataSpec(
                ((IStructuredSelection) tableViewer.getSelection()).toList(), false);
          }
        }
        
      }
    });
    secActions.setClient(secActionsClient);
    
    // filter section
    Section secFilter=toolkit.createSection(compActions, Section.TITLE_BAR);
    secFilter.setText("Show");
    
    Composite secFilterClient=toolkit.createComposite(secFilter);
    secFilterClient.setLayout(new GridLayout());
    
    // Starts unchecked, which matches activeOnly starting true, so archived specs are hidden at
    // first.
    final Button btnArchived=toolkit.createButton(secFilterClient, "Archived", SWT.CHECK);
    btnArchived.setData("status", GalleryStatus.DRAFT);
    btnArchived.setToolTipText("Exclude Draft Galleries");
    btnArchived.setSelection(false);
    btnArchived.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Checking the box shows archived specs too; the title count is recomputed after the
        // refresh because filtering changes the number of rows.
        activeOnly=!btnArchived.getSelection();
        tableViewer.refresh();
        form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE,Integer.toString(tableViewer.getTable().getItemCount())));
      }
    });
    
    secFilter.setClient(secFilterClient);
    
    // Asks the manager for data; the table is filled later, when the manager calls
    // handleCustomDataSpecUpdate.
    refresh();
    
    return main;
  }
  
	private TableColumn createColumn(TableViewer viewer, String title, int width) {
		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
	    column.setText(title);
	    column.setWidth(width);
	    column.setResizable(true);
	    // Stores the zero-based index of the column just added: count minus one, so "ID" gets 0
	    // and "Last Modified" gets 3.
	    column.setData(viewer.getTable().getColumnCount()-1);
	    
	    return column;
	  }
	
	/**
	 * Changing the filter text does not refilter by itself; the viewer refresh reapplies both
	 * filters.
	 */
	private void setSearchFilter(String search) {
	  filter.setFilter(search);
	  tableViewer.refresh();
	}
	
	public void refresh() {
	  CustomDataSpecManager.getInstance().refresh();
	}
	
	/**
	 * Field initializer, so the action exists before createPage adds it to the form toolbar.
	 */
	private Action refreshAction = new Action("Refresh", CommonClientUI.getDefault().getImageDescriptor("icons/nav/nav_refresh.png")) {
    @Override
    public void run() {
      refresh();
    }
  };
  
  @Override
  public void setPartService(EPartService partService) {
  }
  
  /**
   * Supplies the display text for each column and, through RawDataProvider, the underlying values
   * for Jobs and Last Modified.
   */
  class CustomDataSpecLabelProvider extends LabelProvider implements ITableLabelProvider,RawDataProvider {
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
      if(element instanceof CustomDataSpec) {
        CustomDataSpec spec = (CustomDataSpec) element;
        
        if (columnIndex == 0) {
          return Utils.convertToString(spec.getID());
        }
        else if (columnIndex == 1) {
          
          // A null or empty name falls back to the spec's ID, so the Name cell is never blank.
          return spec.getName()==null || spec.getName().equals("") ? 
              Utils.convertToString(Integer.valueOf(spec.getID())) : spec.getName();
        }
        else if (columnIndex == 2) {
          return String.valueOf(spec.getGalleries());
        }
        else if (columnIndex == 3) {
          return CommonFormats.US_DATETIME_FORMAT.format(spec.getLastModifiedDate());
        }
        else if (columnIndex == 4) {
          // The Archived column is the inverse of isActive(): active specs show "No".
          return spec.isActive() ? "No" : "Yes";
        }
      }
      
      return null;
    }

    @Override
    public Object getRawData(Object element, int index) {
      // Last Modified and Jobs return the Date and the gallery count themselves rather than the
      // formatted text; every other column falls back to the display string.
      if(index==3) {
        return ((CustomDataSpec) element).getLastModifiedDate();
      }
      else if(index==2) {
        return ((CustomDataSpec) element).getGalleries();
      }
      
      return getColumnText(element, index);
    }
  }

  @Override
  public void handleCustomDataSpecUpdate() {
    // SWT widgets may only be touched on the UI thread; syncExec runs the update there and blocks
    // the caller until it finishes.
    Display.getDefault().syncExec(new Runnable() {
      
      @Override
      public void run() {
        if (tableViewer == null || form == null) {
          return;
        }
        tableViewer.setInput(CustomDataSpecManager.getInstance().getSpecs());
        // The item count is taken after setInput, so it reflects the current filters.
        form.setText(MessageFormat.format(FORM_TEXT_TEMPLATE,Integer.toString(tableViewer.getTable().getItemCount())));
      }
    });
  }
  
  protected void openCustomDataSpec() {
    // Uses the first selected spec; the Open button is enabled only for a single selection, while
    // a double-click opens whichever row was hit first in the selection.
    CustomDataSpec spec=(CustomDataSpec)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
    
    CustomDataSpecDialog dialog=new CustomDataSpecDialog(Display.getDefault().getActiveShell(),spec);
    
    if (dialog.open()==Dialog.OK) {
      if (dialog.getSpec() != null) {
        CustomDataSpecManager.getInstance().saveSpec(dialog.getSpec());
      }
    }
  }
}
