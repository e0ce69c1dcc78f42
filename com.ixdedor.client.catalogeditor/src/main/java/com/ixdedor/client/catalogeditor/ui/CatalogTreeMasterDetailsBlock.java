/*
 * Builds the master side of a master/details form for editing a catalog. The master side is a
 * filterable, multi-select tree of catalog items with add, remove, copy, paste and move buttons, a
 * context menu, Delete-key handling and drag and drop. Tree selection is forwarded to the managed
 * form, whose details part asks getPageKey for a key and shows the page that registerPages stored
 * under it. The key is a class, or an integer for option groups that share a class but differ by
 * data field type. The remove, copy and paste buttons run actions kept in their widget data, which
 * a selection listener rebuilds on every selection change. Call order matters: createContent
 * builds the widgets, init then supplies the data provider and catalog, and toggleEditMode
 * switches buttons, details pages and dragging between read-only and editing.
 */
package com.ixdedor.client.catalogeditor.ui;

import com.ixdedor.client.catalogeditor.actions.ContextMenuManager;
import com.ixdedor.client.catalogeditor.actions.CopyToClipboard;
import com.ixdedor.client.catalogeditor.actions.NewItemsAction;
import com.ixdedor.client.catalogeditor.actions.PasteAction;
import com.ixdedor.client.catalogeditor.actions.RemoveAction;
import com.ixdedor.client.catalogeditor.interfaces.ICatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.interfaces.IMasterBlockContainer;
import com.ixdedor.client.catalogeditor.pages.AbstractDetailsPage;
import com.ixdedor.client.catalogeditor.pages.BackgroundSetPage;
import com.ixdedor.client.catalogeditor.pages.CatalogPage;
import com.ixdedor.client.catalogeditor.pages.CatalogSelectionOptionGroupPage;
import com.ixdedor.client.catalogeditor.pages.CategoryPage;
import com.ixdedor.client.catalogeditor.pages.CollectionProductPage;
import com.ixdedor.client.catalogeditor.pages.NodePage;
import com.ixdedor.client.catalogeditor.pages.NonPrintProductPage;
import com.ixdedor.client.catalogeditor.pages.PrintProductPage;
import com.ixdedor.client.catalogeditor.pages.ProductGroupPage;
import com.ixdedor.client.catalogeditor.pages.ProductSelectionOptionGroupPage;
import com.ixdedor.client.catalogeditor.pages.TextOptionGroupPage;
import com.ixdedor.client.catalogeditor.pages.ToggleOptionGroupPage;
import com.ixdedor.client.catalogeditor.util.CatalogEditorFeatures;
import com.ixdedor.client.catalogeditor.util.CatalogUIUtils;
import com.ixdedor.client.common.core.data.ServerDataProvider;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.common.core.ui.util.CatalogItemDragListener;
import com.ixdedor.client.common.core.ui.util.ItemHandleTransfer;
import com.ixdedor.common.core.data.lab.BackgroundSet;
import com.ixdedor.common.core.data.lab.BackgroundSetCategory;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Category;
import com.ixdedor.common.core.data.lab.CollectionProduct;
import com.ixdedor.common.core.data.lab.ImageOptionCategory;
import com.ixdedor.common.core.data.lab.Node;
import com.ixdedor.common.core.data.lab.NonPrintProduct;
import com.ixdedor.common.core.data.lab.OrderOptionCategory;
import com.ixdedor.common.core.data.lab.PrintProduct;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.lab.ProductGroup;
import com.ixdedor.common.core.data.lab.option.ImageLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.OrderLevelOptionGroup;
import com.ixdedor.common.core.data.lab.option.ProductOptionGroup;
import com.ixdedor.common.core.data.lab.support.CatalogProductState;
import com.ixdedor.common.core.data.support.DataFieldType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Passes itself to the actions, the menu helper and the drop listener, so they can select,
 * refresh, expand and mark the editor dirty through the IMasterBlockContainer methods below.
 */
public class CatalogTreeMasterDetailsBlock extends MasterDetailsBlock implements IDetailsPageProvider,IMasterBlockContainer{

	/**
	 * Page keys for option groups: one option-group class needs different details pages depending
	 * on its DataFieldType, so getPageKey returns one of these integers instead of a class.
	 * registerPages registers the matching page under the same boxed value.
	 */
	public static final int IMAGE_TOGGLE=10;
	public static final int IMAGE_SELECTION=11;
	public static final int ORDER_TOGGLE=20;
	public static final int ORDER_SELECTION=21;
	public static final int PRODUCT_TOGGLE=30;
	public static final int PRODUCT_SELECTION=31;
	public static final int PRODUCT_TEXT=32;
	
	/**
	 * Filled by registerPages with every details page, so toggleEditMode can switch them all at
	 * once.
	 */
	private List<AbstractDetailsPage> pages;
	
	private TreeViewer viewer;
	private CatalogEditorTreeContentProvider contentProvider;
	private IManagedForm managedForm;
	/**
	 * Gates the remove button, the tree context menu and the Delete key; false until
	 * toggleEditMode(true) is called.
	 */
	private boolean edit;
	/**
	 * Root of the tree; null until init runs.
	 */
	private Catalog catalog;
	private Button copy;
	private Button paste;
	private Button moveUp;
	private Button moveDown;
	private Button add;
	private Button remove;
	/**
	 * Only handed to the label provider, which decorates tree items with validation results.
	 */
	private CatalogValidator validator;
	private CatalogItemDropListener dropListener;
	private CatalogItemDragListener catalogItemDragListener;
	
	public CatalogTreeMasterDetailsBlock(CatalogValidator validator){
		this.validator=validator;
		this.pages=new ArrayList<AbstractDetailsPage>();
	}
	
	/**
	 * Returning null means no page is created for keys missing from registerPages, including the
	 * null key that getPageKey returns for unmatched objects.
	 */
	@Override
	public IDetailsPage getPage(Object key) {
		return null;
	}

	/**
	 * The checks run top to bottom and the first matching instanceof decides. A subtype must
	 * therefore be tested before any supertype it shares a branch with. Example: an
	 * ImageLevelOptionGroup of type BOOLEAN yields IMAGE_TOGGLE (10), and the details part shows
	 * the ToggleOptionGroupPage registered under 10. An option group whose type has no case, such
	 * as TEXT on an image-level or order-level group, leaves its branch and ends at return null.
	 */
	@Override
	public Object getPageKey(Object object) {
		if ( object instanceof Catalog )
			return Catalog.class;
		else if ( object instanceof BackgroundSet)
			return BackgroundSet.class;
		else if ( object instanceof ProductGroup)
			return ProductGroup.class;
		else if ( object instanceof ProductOptionGroup){
			DataFieldType type = ((ProductOptionGroup)object).getDataFieldType();
			if ( type==DataFieldType.SELECTION)
				return PRODUCT_SELECTION;
			else if ( type==DataFieldType.BOOLEAN)
				return PRODUCT_TOGGLE;
			else if ( type==DataFieldType.TEXT)
				return PRODUCT_TEXT;
		}
		else if ( object instanceof PrintProduct)
			return PrintProduct.class;	
		else if ( object instanceof CollectionProduct)
			return CollectionProduct.class;
		else if ( object instanceof NonPrintProduct)
			return NonPrintProduct.class;
		else if ( object instanceof Node)
			return Node.class;
		else if ( object instanceof ImageLevelOptionGroup){
			DataFieldType type = ((ImageLevelOptionGroup)object).getDataFieldType();
			if ( type==DataFieldType.SELECTION)
				return IMAGE_SELECTION;
			else if ( type==DataFieldType.BOOLEAN)
				return IMAGE_TOGGLE;
		}
		else if ( object instanceof OrderLevelOptionGroup){
			DataFieldType type = ((OrderLevelOptionGroup)object).getDataFieldType();
			if ( type==DataFieldType.SELECTION)
				return ORDER_SELECTION;
			else if ( type==DataFieldType.BOOLEAN)
				return ORDER_TOGGLE;
		}
		else if ( object instanceof Category)
			return Category.class;
			
		// A null key makes the details part show no page for this selection.
		return null;
	}

	/**
	 * Called from MasterDetailsBlock.createContent before registerPages. It creates the viewer,
	 * content provider, buttons and listeners that init, move, toggleEditMode and the container
	 * methods dereference.
	 */
	@Override
	protected void createMasterPart(final IManagedForm managedForm, Composite parent) {
		this.managedForm=managedForm;
		final FormToolkit toolkit = managedForm.getToolkit();
		Composite main = toolkit.createComposite(parent);
		// The outer composite grabs only vertical space; its width comes from the sash weights set
		// in createContent.
		GridDataFactory.fillDefaults().grab(false,true).applyTo(main);
		GridLayoutFactory.swtDefaults().applyTo(main);
		
		//Section part for the tree
		final SectionPart part = new SectionPart(main,toolkit,Section.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(part.getSection());
		GridLayoutFactory.swtDefaults().applyTo(part.getSection());
		managedForm.addPart(part);
		part.getSection().setText("Catalog Items");
		
		final Composite treeComposite = toolkit.createComposite(part.getSection());
		GridDataFactory.fillDefaults().grab(false,true).applyTo(treeComposite);
		GridLayoutFactory.swtDefaults().applyTo(treeComposite);
		part.getSection().setClient(treeComposite);
		
		CatalogEditorPatternFilter patternFilter=new CatalogEditorPatternFilter();
		
		//filtered tree
		FilteredTree tree = new FilteredTree(treeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, patternFilter, true);
		GridDataFactory.fillDefaults().hint(20,20).grab(true,true).applyTo(tree);
		viewer = tree.getViewer();
		
		// If publisher client do not show marked and retired items
        if ( CatalogEditorFeatures.getInstance().getFeatures().getClientType()==ICatalogEditorFeatures.ClientType.PUBLISHER){
			// A rejected element also hides its whole subtree, because the viewer never asks for
			// the children of a filtered-out node.
			ViewerFilter filter=new ViewerFilter(){
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if ( element instanceof Product){
						Product product=(Product)element;
						if ( product.getRetiredOn()!=null || product.getInternalState()==CatalogProductState.MARKED)
							return false;
					}
					else if ( element instanceof BackgroundSet){
						BackgroundSet bs=(BackgroundSet)element;
						if ( bs.getRetiredOn()==null)
							return true;
						return false;
					}
					return true;
				}		
			};
			viewer.addFilter(filter);
        }	
		
		contentProvider = new CatalogEditorTreeContentProvider();
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new CatalogItemLabelProviderWithDecorator(validator));
		// Forwarding the selection to the managed form is what makes the details part switch pages
		// via getPageKey.
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
			
					managedForm.fireSelectionChanged(part, viewer.getSelection());
			}		
		});
		addContextMenuToViewer();
		
		final Composite comp =toolkit.createComposite(treeComposite);
		comp.setLayout(new GridLayout(6,false));
		GridData gd = new GridData(SWT.END,SWT.CENTER,true,false);
		comp.setLayoutData(gd);
		
		// The button has no action of its own: clicking it pops up the menu built below, which is
		// also attached as the button's right-click menu.
		add=toolkit.createButton(comp, "", SWT.PUSH);
		add.setToolTipText("Add new item");
		add.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		CatalogUIUtils.setButtonLayoutData(add);
		final MenuManager newButtonMenuManager = new MenuManager();
		add.setMenu(newButtonMenuManager.createContextMenu(add));
		add.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
			    newButtonMenuManager.getMenu().setVisible(true);
			}
		});
		
		// The menu is emptied and refilled on every show, so its entries always match the current
		// selection and client type.
		newButtonMenuManager.setRemoveAllWhenShown(true);
		newButtonMenuManager.addMenuListener(new IMenuListener(){
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// New Context menu items added first
				ContextMenuManager.addContextMenuItems(manager,CatalogTreeMasterDetailsBlock.this,catalog,getSelection(),
				        (ITreeSelection)viewer.getSelection());

				// Publisher clients also get entries for creating top-level product, image-option,
				// order-option and background-set categories in the catalog.
				if ( CatalogEditorFeatures.getInstance().getFeatures().getClientType()==ICatalogEditorFeatures.ClientType.PUBLISHER){
			        manager.add(new Separator());
	                manager.add(new NewItemsAction(CatalogTreeMasterDetailsBlock.this,
	                        ProductGroup.class, catalog,"Add Top-Level Product Category", CommonClientUI.getDefault()
	                                .getImage("icons/button/button_add_category.png")));
	                
	                manager.add(new Separator());
	                manager.add(new NewItemsAction(CatalogTreeMasterDetailsBlock.this,
	                        ImageOptionCategory.class, catalog,"Add Image Option Category", CommonClientUI.getDefault()
	                                .getImage("icons/button/button_add_img_cat.png")));
	                manager.add(new NewItemsAction(CatalogTreeMasterDetailsBlock.this,
	                        OrderOptionCategory.class, catalog,"Add Order Option Category", CommonClientUI.getDefault()
	                                .getImage("icons/button/button_add_order_cat.png")));
	                
	                manager.add(new Separator());
	                manager.add(new NewItemsAction(CatalogTreeMasterDetailsBlock.this,
	                        BackgroundSetCategory.class, catalog,"Add Background Set Category", CommonClientUI.getDefault()
	                                .getImage("icons/button/button_add_background_cat.png")));
				}
			}			
		});
		
		remove=toolkit.createButton(comp, "", SWT.PUSH);
		remove.setToolTipText("Remove selected item");
		remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		CatalogUIUtils.setButtonLayoutData(remove);
		// Runs whatever action the selection listener stored in the button's data; with null data
		// the click does nothing.
		remove.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				Action action = (Action)remove.getData();
				if ( action!=null)
					action.run();
			}
			
		});
		
		copy=toolkit.createButton(comp, "", SWT.PUSH);
		copy.setToolTipText("Copy selected item");
		copy.setImage(CommonClientUI.getDefault().getImage("icons/button/button_copy.png"));
		CatalogUIUtils.setButtonLayoutData(copy);
		copy.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Action action = (Action) copy.getData();
				if ( action!=null){
					action.run();
					// Setting the same selection again fires the selection listeners, which
					// rebuild the paste action so the paste button's state is recomputed after the
					// copy.
					viewer.setSelection(getCurrentSelection());
				}
			}
			
		});
		
		paste=toolkit.createButton(comp, "", SWT.PUSH);
		paste.setToolTipText("Paste item");
		paste.setImage(CommonClientUI.getDefault().getImage("icons/button/button_paste.png"));
		CatalogUIUtils.setButtonLayoutData(paste);
		paste.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Action action = (Action) paste.getData();
				if ( action!=null)
					action.run();
			}
		});
		
		moveUp=toolkit.createButton(comp, "", SWT.PUSH);
		moveUp.setToolTipText("Move up selected item");
		moveUp.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_up.png"));
		CatalogUIUtils.setButtonLayoutData(moveUp);
		moveUp.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// -1 moves the item one place up; see rearrange for the bounds checks.
				move(-1);
			}			
		});
		
		moveDown=toolkit.createButton(comp, "", SWT.PUSH);
		moveDown.setToolTipText("Move down selected item");
		moveDown.setImage(CommonClientUI.getDefault().getImage("icons/button/button_move_down.png"));
		CatalogUIUtils.setButtonLayoutData(moveDown);
		moveDown.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				move(1);
			}			
		});
		
		// Rebuilds the actions behind remove, copy and paste on every selection change. The
		// setSelection calls in the copy handler and in toggleEditMode also trigger it.
		viewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				// In read-only mode or with nothing selected the listener stops here, after
				// clearing and disabling remove.
				if ( !edit || getSelection()==null){
					remove.setData(null);
					remove.setEnabled(false);
					return;
				}
				List selectionItems = ((IStructuredSelection)getCurrentSelection()).toList();
				// Remove is offered only when CatalogDropper.allSameType accepts the whole
				// selection. Even then, the button stays disabled when ContextMenuManager returns
				// no remove action for it.
				if ( CatalogDropper.allSameType(selectionItems)){
					Action removeAction = ContextMenuManager.getRemoveAction(CatalogTreeMasterDetailsBlock.this, catalog,
					        selectionItems, (ITreeSelection)getCurrentSelection());
					remove.setData(removeAction);
					remove.setEnabled(removeAction!=null);
				}else{
					remove.setEnabled(false);
				}
				
				CopyToClipboard copyAction=new CopyToClipboard((IStructuredSelection)getCurrentSelection());
				copy.setData(copyAction);
				copy.setEnabled(copyAction.isEnabled());
				
				// Paste targets only the first selected element, even when several are selected.
				Object target = ((IStructuredSelection)getCurrentSelection()).getFirstElement();
				PasteAction pasteAction = new PasteAction(CatalogTreeMasterDetailsBlock.this,catalog,target);
				paste.setData(pasteAction);
				paste.setEnabled(pasteAction.isEnabled());
			}			
		});
		
		// Must run after the viewer exists.
		addDragAndDropSupport();
		
		parent.pack();
	}

	/**
	 * Drags carry only ItemHandleTransfer data, while drops also accept FileTransfer, so files can
	 * be dropped onto tree items. Because init has to follow createContent, the catalog passed to
	 * the drop listener here is still null; updateContainer supplies it later.
	 */
	private void addDragAndDropSupport() {
		ItemHandleTransfer itemHandleTransfer = new ItemHandleTransfer();
		Transfer[] transfers = new Transfer[]{itemHandleTransfer};
		
		catalogItemDragListener = new CatalogItemDragListener(viewer);
		viewer.addDragSupport(DND.DROP_COPY|DND.DROP_MOVE, transfers, catalogItemDragListener);
		
		dropListener = new CatalogItemDropListener(this,viewer,catalog);
		viewer.addDropSupport(DND.DROP_COPY|DND.DROP_MOVE, new Transfer[]{itemHandleTransfer,FileTransfer.getInstance()}, dropListener);
	}
	
	/**
	 * Moves only the first selected item one place within its parent's child list: direction -1
	 * means up, +1 means down. The model list is reordered in place, then the tree is redrawn.
	 */
	private void move(int direction){
		ITreeSelection selection = (ITreeSelection)getCurrentSelection();
		Object o = getSelection();
		
		if ( selection!=null&&selection.getPaths().length>0){
			// The parent is read from the first tree path, not from the model, so it is the node
			// the item is shown under.
			Object parent = selection.getPaths()[0].getParentPath().getLastSegment();
			
			// An item whose tree path has no parent segment is treated as a child of the catalog.
			if ( parent==null)
				parent=catalog;
			
			// Each branch pairs a child type with the parent type that owns its list. Combinations
			// not listed here leave the model unchanged, but the refresh and dirty marking below
			// still run.
			if ( (o instanceof ProductGroup)&&(parent instanceof ProductGroup)){
				List<ProductGroup> productGroups = ((ProductGroup)parent).getProductGroups();
				rearrange(productGroups,(ProductGroup)o,direction);
			}
			else if ( (o instanceof Product)&&(parent instanceof ProductGroup)){
				List<Product> products = ((ProductGroup)parent).getProducts();
				rearrange(products,(Product)o,direction);
			}
			else if ( (o instanceof ProductOptionGroup)&&(parent instanceof Product)){
				rearrange(((Product)parent).getOptionGroups(),(ProductOptionGroup)o,direction);;
			}
			else if ( (o instanceof ProductGroup)&&(parent instanceof Catalog)){
				rearrange(((Catalog)parent).getProductGroups(),(ProductGroup)o,direction);
			}
			else if ( (o instanceof Category)&&(parent instanceof Catalog)){
				rearrange(((Catalog)parent).getCategories(),(Category)o,direction);
			}
			else if ( (o instanceof ImageLevelOptionGroup)&&(parent instanceof ImageOptionCategory)){
				rearrange(((ImageOptionCategory)parent).getOptionGroups(),(ImageLevelOptionGroup)o,direction);				
			}
			else if ( (o instanceof OrderLevelOptionGroup)&&(parent instanceof OrderOptionCategory)){
				rearrange(((OrderOptionCategory)parent).getOptionGroups(),(OrderLevelOptionGroup)o,direction);
			}
			else if ( (o instanceof BackgroundSet)&&(parent instanceof BackgroundSetCategory) ){
				rearrange(((BackgroundSetCategory)parent).getBackgroundSets(),(BackgroundSet)o,direction);
			}
			
						
			// A list owned by a tree node needs only that node refreshed; catalog-level lists need
			// a full refresh. The editor is marked dirty even when rearrange changed nothing, for
			// example when the first item is moved up.
			if ( parent!=catalog)
				viewer.refresh(parent);
			else
				viewer.refresh();
			setDirty();
		}
	}
	
	/**
	 * Example: for [A,B,C], moving B by +1 gives index 1; 2 < 3, so B is removed to leave [A,C]
	 * and reinserted at 2, giving [A,C,B]. Moving C by +1 stops at the check because 3 >= 3. The
	 * item is expected to be in items: indexOf would return -1 otherwise.
	 */
	private <T> void rearrange(List<T> items,T item,int direction){
		int index = items.indexOf(item);
		
		if ( direction==1&&(index+1)>=items.size())
			return;
		if ( direction==-1&&(index-1)<0)
			return;
		// Removing before inserting at index+direction works in both directions, because the
		// removal shifts only elements after index. For example, moving B by -1 in [A,B,C] gives
		// [A,C], then inserting at 0 gives [B,A,C].
		items.remove(index);
		items.add((index+direction),item);

	}
	
	/**
	 * Installs a tree context menu that is rebuilt on each show, and a Delete-key shortcut; both
	 * act only in edit mode.
	 */
	private void addContextMenuToViewer(){
		MenuManager manager = new MenuManager();
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener(){
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Outside edit mode the menu stays empty, so right-clicking shows nothing.
				if ( edit ){
					List selectionItems = ((IStructuredSelection)getCurrentSelection()).toList();
					ContextMenuManager.addContextMenus(manager,CatalogTreeMasterDetailsBlock.this,catalog,
					        selectionItems, (ITreeSelection)getCurrentSelection());
				}
			}			
		});
		
		Menu menu=manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		
		viewer.getTree().addKeyListener(new KeyAdapter(){

			@Override
			public void keyReleased(KeyEvent event) {
				handleKeyReleased(event);
			}
			
			private void handleKeyReleased(KeyEvent event){
				
				// 127 is the character SWT reports for the Delete key. The stateMask check ignores
				// the key when any modifier is held.
				if ( edit&&event.character == 127&&event.stateMask==0){  // delete
					runDeleteCommand();
				}
			}
			
		});
	}
	
	/**
	 * First selected element, or null for an empty selection; move, the menus and the selection
	 * listener rely on the null case.
	 */
	public Object getSelection(){
		return ((IStructuredSelection)viewer.getSelection()).getFirstElement();
	}
	
	/**
	 * The full selection; the casts elsewhere to IStructuredSelection and ITreeSelection hold
	 * because the viewer is a TreeViewer.
	 */
	public ISelection getCurrentSelection(){
		return viewer.getSelection();
	}
	/**
	 * Reuses the remove entries that ContextMenuManager would put into a context menu. It builds
	 * them into a throwaway MenuManager and runs the contribution at index 1 only if that is a
	 * RemoveAction. With fewer than two items, or any other action in that slot, Delete does
	 * nothing.
	 */
	protected void runDeleteCommand() {
		MenuManager m = new MenuManager();
		List selectionItems = ((IStructuredSelection)getCurrentSelection()).toList();
		IMenuManager buttons = ContextMenuManager.removeContextMenuItems(m, this, catalog,
		        selectionItems, (ITreeSelection)getCurrentSelection());
		if ( buttons.getItems().length>1){
			IAction action=((ActionContributionItem)buttons.getItems()[1]).getAction();
			if ( action instanceof RemoveAction){
				((RemoveAction)action).run();
			}
		}										
	}

	/**
	 * super.createContent builds the sash with its master and details parts, calling
	 * createMasterPart and registerPages, so sashForm can only be used after it returns.
	 */
	@Override
	public void createContent(IManagedForm managedForm, Composite parent) {
		super.createContent(managedForm, parent);
		
		// The tree gets about 30% of the sash and the details pages about 70%.
		int[] weight={30,70};
		
		sashForm.setWeights(weight);
	}

	/**
	 * No toolbar actions are contributed to the form.
	 */
	@Override
	protected void createToolBarActions(IManagedForm form) {
	}

	/**
	 * Each page is registered under the key getPageKey returns for its item type, and is also kept
	 * in pages for toggleEditMode. Making this block the page provider is what routes each
	 * selection through getPageKey.
	 */
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		
		CatalogPage catalogPage=new CatalogPage();
		detailsPart.registerPage(Catalog.class,catalogPage);
		pages.add(catalogPage);
		
		BackgroundSetPage bgsetPage=new BackgroundSetPage();
		detailsPart.registerPage(BackgroundSet.class, bgsetPage);
		pages.add(bgsetPage);

		// Order and image option groups share page classes, parameterized by their category and
		// group types, but get separate instances under distinct integer keys.
		CatalogSelectionOptionGroupPage<OrderOptionCategory,OrderLevelOptionGroup> catalogOGPage = new CatalogSelectionOptionGroupPage<OrderOptionCategory,OrderLevelOptionGroup>();
		detailsPart.registerPage(this.ORDER_SELECTION, catalogOGPage);		
		pages.add(catalogOGPage);
		
		ToggleOptionGroupPage<OrderOptionCategory,OrderLevelOptionGroup> orderToggleProductPage = new ToggleOptionGroupPage<OrderOptionCategory,OrderLevelOptionGroup>();
		detailsPart.registerPage(this.ORDER_TOGGLE, orderToggleProductPage);		
		pages.add(orderToggleProductPage);
		
		
		CatalogSelectionOptionGroupPage<ImageOptionCategory,ImageLevelOptionGroup> imageOGPage = new CatalogSelectionOptionGroupPage<ImageOptionCategory,ImageLevelOptionGroup>();
		detailsPart.registerPage(this.IMAGE_SELECTION, imageOGPage);		
		pages.add(imageOGPage);
		
		ToggleOptionGroupPage<ImageOptionCategory,ImageLevelOptionGroup> imageToggleProductPage = new ToggleOptionGroupPage<ImageOptionCategory,ImageLevelOptionGroup>();
		detailsPart.registerPage(this.IMAGE_TOGGLE, imageToggleProductPage);		
		pages.add(imageToggleProductPage);	

		ProductGroupPage productGroupPage=new ProductGroupPage();
		detailsPart.registerPage(ProductGroup.class,productGroupPage);
		pages.add(productGroupPage);
		
		// Both client types end up with a ProductSelectionOptionGroupPage under PRODUCT_SELECTION.
		if ( CatalogEditorFeatures.getInstance().getFeatures().getClientType()==ICatalogEditorFeatures.ClientType.PUBLISHER){
			ProductSelectionOptionGroupPage selectionOptionGroupAndOptionPage= new ProductSelectionOptionGroupPage();
			detailsPart.registerPage(this.PRODUCT_SELECTION, selectionOptionGroupAndOptionPage);		
			pages.add(selectionOptionGroupAndOptionPage);
		}else{
			ProductSelectionOptionGroupPage selectionOptionGroupPage= new ProductSelectionOptionGroupPage();
			detailsPart.registerPage(this.PRODUCT_SELECTION, selectionOptionGroupPage);		
			pages.add(selectionOptionGroupPage);
		}
		
		TextOptionGroupPage textOptionGroupPage = new TextOptionGroupPage();
		detailsPart.registerPage(this.PRODUCT_TEXT, textOptionGroupPage);		
		pages.add(textOptionGroupPage);		
		
		ToggleOptionGroupPage<Product,ProductOptionGroup> toggleProductPage = new ToggleOptionGroupPage<Product,ProductOptionGroup>();
		detailsPart.registerPage(this.PRODUCT_TOGGLE, toggleProductPage);		
		pages.add(toggleProductPage);
		
		PrintProductPage pproductPage=new PrintProductPage();
		detailsPart.registerPage(PrintProduct.class,pproductPage);
		pages.add(pproductPage);
		
		CollectionProductPage cproductPage=new CollectionProductPage();
		detailsPart.registerPage(CollectionProduct.class,cproductPage);
		pages.add(cproductPage);
		
		NonPrintProductPage nonPrintPage=new NonPrintProductPage();
		detailsPart.registerPage(NonPrintProduct.class,nonPrintPage);
		pages.add(nonPrintPage);

		NodePage nodePage=new NodePage();
		detailsPart.registerPage(Node.class,nodePage);
		pages.add(nodePage);
		
		CategoryPage categoryPage=new CategoryPage();
		detailsPart.registerPage(Category.class,categoryPage);
		pages.add(categoryPage);
		detailsPart.setPageProvider(this);		
	}
	
    /**
     * Must follow createContent, because contentProvider and dropListener are created in
     * createMasterPart. The provider is set before the catalog so the content provider already has
     * it when updateContainer sets the viewer input.
     */
    public void init(ServerDataProvider provider, Catalog catalog){
    	contentProvider.initDataProvider(provider);
    	this.catalog=catalog;
    	updateContainer();
    }
	
	/**
	 * Relies on the managed form's container being a CatalogEditorView; the cast fails otherwise.
	 */
	@Override
	public void setDirty(){
		((CatalogEditorView)managedForm.getContainer()).fireProperty(CommonEditor.DIRTY_PROP);
	}

	@Override
	public void setSelection(StructuredSelection structuredSelection) {
			// Going through the viewer fires the selection listeners, so the details page and the
			// button states follow the new selection.
			viewer.setSelection(structuredSelection);
	}
	
	@Override
	public Tree getTree() {
		return viewer.getTree();
	}
	
	/**
	 * Always returns null; parents are read from tree paths instead, as in move.
	 */
	@Override
	public Object getParent(Object object) {
		return null;
	}
	
	@Override
	public void updateContainer() {	
		
		// The catalog is wrapped in an array because the viewer input is the container of the
		// top-level elements, not a top-level element itself.
		viewer.setInput(new Object[]{catalog});
		
		// Keeps the drop listener, which was created before init, pointing at the current catalog.
		dropListener.setCatalog(catalog);
	}

	@Override
	public void expandParent(Object parent) {
		// Expands the given element by one level so its direct children become visible.
		viewer.expandToLevel(parent, 1);
	}
	
	@Override
	public void refresh(Object object){
		// A null argument refreshes the whole tree; otherwise only the given element and its
		// subtree are refreshed.
		if ( object==null)
			viewer.refresh();
		else
			viewer.refresh(object);
	}

	/**
	 * The blanket enabling of remove, copy and paste below is provisional. The final setSelection
	 * fires the selection listener, which re-evaluates those buttons against the current
	 * selection. Requires createContent to have run, because the buttons and drag listener are
	 * dereferenced.
	 */
	public void toggleEditMode(boolean edit){
		
		this.edit=edit;
		
		add.setEnabled(edit);
		remove.setEnabled(edit);
		copy.setEnabled(edit);
		paste.setEnabled(edit);
		moveUp.setEnabled(edit);
		moveDown.setEnabled(edit);
		
		// Each details page switches its own fields between read-only and editable.
		for (AbstractDetailsPage page: pages){
			page.toggleEditMode(edit);
		}
		// Dragging tree items is also switched by edit mode.
		catalogItemDragListener.setEdit(edit);;
		viewer.setSelection(viewer.getSelection());
	}
	
	/**
	 * Validation is delegated to the containing CatalogEditorView, under the same cast assumption
	 * as setDirty.
	 */
	@Override
	public void validate(Object object){
		((CatalogEditorView)managedForm.getContainer()).validate(object);
	}
	
	@Override
	public void validate(){
		((CatalogEditorView)managedForm.getContainer()).validate();
	}
}
