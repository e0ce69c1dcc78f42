/*
 * Builds the master half of the price sheet editor's master/details form: a catalog tree and the
 * price sheet tree side by side in a horizontal sash, with the details pane showing an editor page
 * chosen by the class of the selected price sheet element. Catalog data arrives asynchronously, so
 * the catalog tree starts on a loading node and is given the catalog list when the catalog manager
 * calls back. Catalog items can be dragged into the price sheet tree, and price sheet items can be
 * dragged within it. The buttons under the price sheet tree change the price sheet model directly,
 * then refresh the tree, select the affected element, revalidate and mark the editor dirty. init
 * must run after createMasterPart, because it relies on the form, viewer and drop listener built
 * there, and it supplies the price sheet and editor view that every button handler uses.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.data.LoadingNode;
import com.ixdedor.client.common.core.data.catalog.CatalogManager;
import com.ixdedor.client.common.core.ui.CatalogItemLabelProvider;
import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.CatalogItemDragListener;
import com.ixdedor.client.common.core.ui.util.ItemHandleTransfer;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.actions.PriceSheetCopyAction;
import com.ixdedor.client.publisher.actions.PriceSheetPasteAction;
import com.ixdedor.client.publisher.dnd.PriceSheetDragListener;
import com.ixdedor.client.publisher.dnd.PriceSheetDropListener;
import com.ixdedor.client.publisher.dnd.PriceSheetItemTransfer;
import com.ixdedor.client.publisher.pricesheet.CatalogProductContentProvider;
import com.ixdedor.client.publisher.ui.PriceSheetItemContentProvider;
import com.ixdedor.client.publisher.ui.PriceSheetProductLabelProvider;
import com.ixdedor.client.publisher.ui.ServiceCatalogViwerFilter;
import com.ixdedor.client.publisher.ui.ServiceComboViewer;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.client.publisher.utils.server.PublisherCatalogManager;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.lab.Catalog;
import com.ixdedor.common.core.data.lab.Product;
import com.ixdedor.common.core.data.support.CategoryType;
import com.ixdedor.publisher.common.core.data.pricesheet.AbstractPriceSheetOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetBackgroundSet;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetCollection;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetImageDownload;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetItem;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetNonPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetOptionCategory;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPackage;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetPrintProduct;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetSelectionOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetTextOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheetToggleOptionGroup;
import com.ixdedor.publisher.common.core.data.pricesheet.support.IPriceSheetItemContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Serves as its own details page provider and as a catalog manager listener. The constructor
 * registers the listener, and disposal of the catalog tree removes it again.
 */
public class PriceSheetEditorMasterBlock extends MasterDetailsBlock 
	implements IDetailsPageProvider, CatalogManager.CatalogManagerUpdateListener {
	
	/**
	 * Model shown in the price sheet tree; it is null until init runs, and init may replace it
	 * later with another sheet.
	 */
	PriceSheet priceSheet;
	/**
	 * Form container cast to the editor view in init; button handlers call validate and setDirty
	 * on it after each change.
	 */
	PriceSheetEditorView editor;
	
	/**
	 * One transfer instance serves both as the price sheet tree's drag type and as one of its drop
	 * types.
	 */
	private PriceSheetItemTransfer priceSheetItemTransfer = new PriceSheetItemTransfer();
	/**
	 * Shared by the catalog tree's drag support and the price sheet tree's drop support, which is
	 * how catalog items reach the price sheet.
	 */
	private ItemHandleTransfer itemHandleTransfer = new ItemHandleTransfer();
	
	private PriceSheetDragListener priceSheetDragListener;
	private PriceSheetDropListener priceSheetDropListener;

	/**
	 * Kept from createMasterPart so that init and the drop listener setup can reach the form's
	 * container.
	 */
	private IManagedForm form;
	
	TreeViewer psViewer;
	private Button btnAddCategory;
	private Button btnAddPackage;
	private Button btnAddOptionCat;
	private Button btnRemove;
	private Button btnCopy;
	private Button btnPaste;
	
	private TreeViewer catalogViewer;
	private ServiceComboViewer cmboServiceViewer;
	private ServiceCatalogViwerFilter serviceCatalogFilter;
	
	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	Shell shell;
	
	@Inject
	EPartService partService;
	
	/**
	 * Handed to the price sheet label provider so tree labels can reflect validation state.
	 */
	private PriceSheetValidator validator;
	
	public PriceSheetEditorMasterBlock(PriceSheetValidator validator) {
		super();
		// The listener is removed only when the catalog tree control is disposed (see the dispose
		// listener in createCatalogProductsSection).
		PublisherCatalogManager.getInstance().addListener(this);
		this.validator = validator;
	}

	@Override
	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		form = managedForm;
		FormToolkit toolkit = managedForm.getToolkit();
		
		Composite main = toolkit.createComposite(parent);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(main);
		// The outer composite spans two columns and holds only the sash, so each section gets its
		// width from the sash alone.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(main);
		
		SashForm sash = new SashForm(main, SWT.HORIZONTAL);
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		
		toolkit.adapt(sash);

		// Creation order fixes the sash order: catalogs first, price sheet second.
		createCatalogProductsSection(managedForm, toolkit, sash);

		createPSProductsSection(managedForm, toolkit, sash);
	}

	private void createCatalogProductsSection(final IManagedForm managedForm, FormToolkit toolkit, Composite main) {
		final SectionPart part = new SectionPart(main, toolkit, ExpandableComposite.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(part.getSection());
		GridLayoutFactory.swtDefaults().applyTo(part.getSection());
		managedForm.addPart(part);
		part.getSection().setText("Catalogs");
		
		Composite treeComposite = toolkit.createComposite(part.getSection());
		GridDataFactory.fillDefaults().hint(260, -1).applyTo(treeComposite);
		GridLayoutFactory.swtDefaults().applyTo(treeComposite);
		part.getSection().setClient(treeComposite);

		Combo cmboServices = new Combo(treeComposite, SWT.READ_ONLY);
		toolkit.adapt(cmboServices, true, true);
		cmboServices.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmboServices.setToolTipText("Select a Service from which you wish to browser catalog products from.");
		cmboServiceViewer = new ServiceComboViewer(cmboServices);
		// The service list is copied before the "all" entry is put at index 0, so the list held by
		// the customer manager is left unchanged.
		List<Service> services = new ArrayList<Service>(CustomerManager.getInstance().getServices());
		services.add(0, cmboServiceViewer.getAllService());
		cmboServiceViewer.setInput(services);
		// Selects the "all" entry placed at index 0, so the catalog tree starts unfiltered by
		// service.
		cmboServiceViewer.selectFirst();
		cmboServiceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// The filter is built after this listener is attached, so the null check covers
				// any selection event that arrives before it exists.
				if(!selection.isEmpty() && serviceCatalogFilter != null) {
					serviceCatalogFilter.setService((Service) selection.getFirstElement());
					// Only the filter changed, so a refresh is enough to re-run it over the
					// current input.
					catalogViewer.refresh();
				}
			}
		});
		
		catalogViewer = new TreeViewer(treeComposite);
		GridDataFactory.fillDefaults().grab(true, true).hint(100, 100).applyTo(catalogViewer.getControl());
		catalogViewer.setContentProvider(new CatalogProductContentProvider(catalogViewer));
		catalogViewer.setLabelProvider(new CatalogItemLabelProvider() );
		// The filter is given the "all" service so it can recognise that choice, then set to
		// whatever the combo currently shows.
		serviceCatalogFilter = new ServiceCatalogViwerFilter(cmboServiceViewer.getAllService());
		serviceCatalogFilter.setService((Service) ((IStructuredSelection) cmboServiceViewer.getSelection()).getFirstElement());
		catalogViewer.setFilters(new ViewerFilter[] { serviceCatalogFilter });
		catalogViewer.getControl().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				PublisherCatalogManager.getInstance().removeListener(PriceSheetEditorMasterBlock.this);
			}
		});
		// Placeholder input until handleCatalogManagerUpdate replaces it with the catalog list
		// requested on the next line.
		catalogViewer.setInput(new LoadingNode(null));
		PublisherCatalogManager.getInstance().refresh();
		
		//setup drag support
		CatalogItemDragListener dragListener = new CatalogItemDragListener(catalogViewer);
		dragListener.setEdit(true);
		// Drags carry item handles, which the price sheet tree accepts as a drop type.
		catalogViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { itemHandleTransfer }, dragListener);

		Button addProducts = toolkit.createButton(treeComposite, "Add Products", SWT.PUSH);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).indent(-1, 5).applyTo(addProducts);
		addProducts.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The catalog editor part is looked up by id, and nothing happens when it is not
				// present in the model.
				MPart part = partService.findPart("com.ixdedor.client.publisher.catalogeditor");
				if(part != null) {
					partService.activate(part);
				}
			}
		});
	}
	
	private void createPSProductsSection(final IManagedForm managedForm, FormToolkit toolkit, Composite main) {
		final SectionPart part = new SectionPart(main, toolkit, ExpandableComposite.TITLE_BAR);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(part.getSection());
		GridLayoutFactory.swtDefaults().applyTo(part.getSection());
		managedForm.addPart(part);
		part.getSection().setText("Price Sheet");

		Composite treeComposite = toolkit.createComposite(part.getSection());
		GridDataFactory.fillDefaults().hint(260, -1).applyTo(treeComposite);
		GridLayoutFactory.swtDefaults().applyTo(treeComposite);
		part.getSection().setClient(treeComposite);
		
		Tree tree = toolkit.createTree(treeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().hint(260, 300).grab(true, true).applyTo(tree);
		psViewer = new TreeViewer(tree);
		psViewer.setContentProvider(new PriceSheetItemContentProvider());
		psViewer.setLabelProvider(new PriceSheetProductLabelProvider(validator));
		// Runs on every selection change, including those fired by setSelection calls elsewhere in
		// this block, and rebuilds the copy and paste actions each time.
		psViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeSelection selection = (ITreeSelection) event.getSelection();
				if(!selection.isEmpty()) {
					managedForm.fireSelectionChanged(part, selection);
				}else {
					// An empty selection is sent as an EmptyObject so the details pane switches to
					// the empty page instead of keeping the last page.
					managedForm.fireSelectionChanged(part, new StructuredSelection(new EmptyObject()));
				}
				boolean enabled = !selection.isEmpty();

				// The actions are stored in the buttons' data and enable the buttons themselves,
				// so both buttons always reflect the current selection.
				PriceSheetCopyAction copyAction = new PriceSheetCopyAction((IStructuredSelection) psViewer.getSelection());
				btnCopy.setData(copyAction);
				btnCopy.setEnabled(copyAction.isEnabled());
				Object target = ((IStructuredSelection) psViewer.getSelection()).getFirstElement();
				// Paste targets the first selected element, or null when nothing is selected, and
				// the action decides whether that target is allowed.
				PriceSheetPasteAction pasteAction = new PriceSheetPasteAction(editor, priceSheet, target);
				btnPaste.setData(pasteAction);
				btnPaste.setEnabled(pasteAction.isEnabled());
				btnRemove.setEnabled(enabled);
			}
		});
			
		// filter out Background category node
		psViewer.setFilters(new ViewerFilter[] { 
			new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement,
						Object element) {
					// Elements are matched by category name only, and every other element passes.
					if( (element instanceof PriceSheetCategory)
							&& "iq_background_category".equals(((PriceSheetCategory) element).getName()) 
						) {
						return false;
					}
					return true;
				}
			}
		});
		
		int operations = DND.DROP_COPY | DND.DROP_MOVE;
	    priceSheetDragListener = new PriceSheetDragListener(psViewer);
	    // The cast requires the form's container to be the price sheet editor view.
	    priceSheetDropListener = new PriceSheetDropListener((PriceSheetEditorView)form.getContainer(), psViewer);
	    psViewer.addDragSupport(operations, new Transfer[] { priceSheetItemTransfer }, priceSheetDragListener);
	    // Drops accept both price sheet items and catalog item handles, while drags offer only
	    // price sheet items.
	    psViewer.addDropSupport(operations, new Transfer[] { priceSheetItemTransfer, itemHandleTransfer }, priceSheetDropListener);
	    
		Composite compProdNav = toolkit.createComposite(treeComposite);
		RowLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).applyTo(compProdNav);
		GridDataFactory.swtDefaults().align(SWT.END, SWT.END).applyTo(compProdNav);
		
		btnAddCategory = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnAddCategory.setLayoutData(new RowData(30, -1));
		btnAddCategory.setToolTipText("Add Category to Price Sheet.");
		btnAddCategory.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add_category.png"));
		btnAddCategory.addSelectionListener(addCategoryListner);
				
		btnAddPackage = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnAddPackage.setLayoutData(new RowData(30, -1));
		btnAddPackage.setToolTipText("Add Package to Price Sheet.");
		btnAddPackage.setImage(Activator.imageDescriptorFromPlugin(
				"com.ixdedor.client.publisher", 
				"icons/menu-icons-product-package-multi_add.png").createImage());
		btnAddPackage.addSelectionListener(addPackageListener);
				
		btnAddOptionCat = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnAddOptionCat.setLayoutData(new RowData(30, -1));
		btnAddOptionCat.setToolTipText("Add Option Category to Price Sheet.");
		btnAddOptionCat.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add_opt_cat.png"));
		
		// The option category button has no direct action; clicking it opens this menu, which
		// offers image and order option categories.
		final MenuManager newButtonMenuManager = new MenuManager();
		btnAddOptionCat.setMenu(newButtonMenuManager.createContextMenu(btnAddOptionCat));
		btnAddOptionCat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newButtonMenuManager.getMenu().setVisible(true);
			}
		});
		// The menu is emptied before each showing and refilled by menuAboutToShow, so its two
		// actions are built fresh every time.
		newButtonMenuManager.setRemoveAllWhenShown(true);
		newButtonMenuManager.addMenuListener(new IMenuListener() {
			// Adds an option category under the price sheet, opens the options node, selects the
			// new category and revalidates; it relies on init having set priceSheet and editor.
			protected void addCategory(String name, CategoryType type) {
				PriceSheetOptionCategory category = new PriceSheetOptionCategory();
				category.setName(name);
				category.setType(type);
				category.setParentHandle(priceSheet.getItemHandle());
				priceSheet.getOptionCategories().add(category);
				
				// The refresh must come first so the content provider's children include the dummy
				// options node that is then expanded.
				psViewer.refresh();
				Object[] children = ((ITreeContentProvider)psViewer.getContentProvider()).getChildren(priceSheet);
				for (Object o : children) {
					if(o instanceof PriceSheetItemContentProvider.PriceSheetDummyNode
							&& ((PriceSheetItemContentProvider.PriceSheetDummyNode) o).nodeType == PriceSheetItemContentProvider.DummyNodeType.OPTIONS) {
						// Expands only the first dummy node of type OPTIONS, one level, so the new
						// category is visible when it is selected.
						psViewer.expandToLevel(o, 1);
						break;
					}
				}
				
				// The true flag reveals the new category; the selection also fires the listener
				// that shows its details page.
				psViewer.setSelection(new StructuredSelection(category), true);
				editor.validate();
				editor.setDirty();
			}
			
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Action("Add Image Option Category", 
						CommonClientUI.getDefault().getImageDescriptor("icons/button/button_add_img_cat.png")) {
					@Override
					public void run() {
						addCategory("Image Options", CategoryType.IMAGE);
					}
				});
				manager.add(new Action("Add Order Option Category", 
						CommonClientUI.getDefault().getImageDescriptor("icons/button/button_add_order_cat.png")) {
					@Override
					public void run() {
						addCategory("Order Options", CategoryType.ORDER);
					}
				});
			}
		});
				
		btnRemove = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnRemove.setLayoutData(new RowData(30, -1));
		btnRemove.setToolTipText("Remove selection from Price Sheet.");
		btnRemove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		btnRemove.addSelectionListener(removeSelectionListener);
					
		btnCopy = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnCopy.setLayoutData(new RowData(30, -1));
		btnCopy.setToolTipText("Copy from Price Sheet.");
		btnCopy.setImage(CommonClientUI.getDefault().getImage("icons/button/button_copy.png"));
		btnCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads back the action stored by the price sheet tree's selection listener.
				Action action = (Action) btnCopy.getData();
				if(action != null) {
					action.run();
					// Setting the same selection again fires the selection listener, which
					// rebuilds the paste action and its enablement after the copy.
					psViewer.setSelection(psViewer.getSelection());
				}
			}
		});
					
		btnPaste = toolkit.createButton(compProdNav, null, SWT.PUSH);
		btnPaste.setLayoutData(new RowData(30, -1));
		btnPaste.setToolTipText("Paste into Price Sheet.");
		btnPaste.setImage(CommonClientUI.getDefault().getImage("icons/button/button_paste.png"));
		btnPaste.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Action action = (Action) btnPaste.getData();
				if(action != null) {
					action.run();
				}
			}
		});
				
		// Nothing is selected yet, so remove starts disabled until the selection listener enables
		// it.
		btnRemove.setEnabled(false);
	}
	
	/**
	 * Adds a new category after turning a sheet that holds only default categories into a normal
	 * one. Example: if the only category is the default one with three items, it is renamed
	 * "Uncategorized" and "New Category" is added, giving two categories; if it has no items, it
	 * is removed first and the new one becomes the only category.
	 */
	private SelectionAdapter addCategoryListner = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			List<PriceSheetCategory> categories = priceSheet.getCategories();
			boolean defaultsOnly = priceSheet.containsDefaultCategoriesOnly();
			if(defaultsOnly) {
				PriceSheetCategory defaultCat = priceSheet.getCategory("iq_default_category");
				if(defaultCat != null && defaultCat.getItems().isEmpty()) {
					categories.remove(defaultCat);
				}else if(defaultCat != null) {
					defaultCat.setName("Uncategorized");
				}
			}
			PriceSheetCategory newCat = new PriceSheetCategory("New Category");
			categories.add(newCat);
			psViewer.refresh();
			// When the root has exactly two children and the first is a dummy node, that node is
			// opened one level so the new category can be seen.
			Object[] children = ((ITreeContentProvider)psViewer.getContentProvider()).getChildren(priceSheet);
			if(children.length == 2 && children[0] instanceof PriceSheetItemContentProvider.PriceSheetDummyNode) {
				psViewer.expandToLevel(children[0], 1);
			}
			psViewer.setSelection(new StructuredSelection(newCat));
			
			//called to fire off required field validation;
			editor.validate();
			
			editor.setDirty();
		}
	};
	
	/**
	 * Adds a package to a category chosen from the selection. It defaults to the first
	 * non-background category; a selected category is used directly, and a selected item gives its
	 * parent. Example: selecting a product inside a package yields that package as parent, so the
	 * step below moves up to the package's own parent category.
	 */
	private SelectionAdapter addPackageListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			PriceSheetPackage pkg = new PriceSheetPackage();
			pkg.setName("New Package");
			
			IStructuredSelection selection = (IStructuredSelection) psViewer.getSelection();
			//default to first non background category
			IPriceSheetItemContainer category = getFirstNonBackgroundCategory();
			if(selection != null && !selection.isEmpty()) {
				Object firstElement = selection.getFirstElement();
				if(firstElement instanceof PriceSheetCategory) {
					category = (PriceSheetCategory) firstElement;
				}else if( firstElement instanceof PriceSheetItem) {
					category = ((PriceSheetItem) firstElement).getParent();
				}
			}
			if(category instanceof PriceSheetPackage) {
				category = (IPriceSheetItemContainer)((PriceSheetPackage)category).getParent();
			}
			// The package is linked to its parent and added to the container's items only when the
			// resolved container is a category.
			if(category instanceof PriceSheetCategory) {
				pkg.setParent((PriceSheetCategory) category);
				category.getItems().add(pkg);
			}
			
			psViewer.refresh();
			
			// Two levels open the category and its children, so the new package shows before it is
			// selected and revealed.
			psViewer.expandToLevel(category, 2);
			psViewer.setSelection(new StructuredSelection(pkg), true);
			
			//called to fire off required field validation;
			editor.validate();
			
			editor.setDirty();
		}
	};
	
	/**
	 * Removes every selected element after a yes/no confirmation, choosing the owning list by the
	 * element's type. Each element goes through the first branch whose type it matches. Afterwards
	 * the tree is refreshed once, not once per element.
	 */
	private SelectionAdapter removeSelectionListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			ITreeSelection selection = (ITreeSelection) psViewer.getSelection();
			if(!selection.isEmpty()) {
				
				String message = new StringBuilder("Are you sure you'd like to remove all selected item(s) from price sheet: ")
				.append(priceSheet.getName()).toString();
				boolean result = MessageDialog.open(MessageDialog.QUESTION, 
						PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						"Remove Price Sheet Items", 
						message,
						SWT.SHEET);
				// A "No" answer or a closed dialog leaves the price sheet unchanged.
				if(!result)
					return;
				Set<IPriceSheetItemContainer> parents = new HashSet<IPriceSheetItemContainer>();
				for(Iterator<?> iter = selection.iterator(); iter.hasNext();) {
					Object item = iter.next();
					if(item instanceof PriceSheetCategory) {
						List<PriceSheetCategory> categories = priceSheet.getCategories();
						categories.remove((PriceSheetCategory) item);
						// Keeps at least one usable category. If removal empties the list, or
						// leaves only default categories with none named iq_default_category, a
						// new iq_default_category is added.
						if(categories.isEmpty() || 
								(priceSheet.containsDefaultCategoriesOnly() && priceSheet.getCategory("iq_default_category")== null)) {
							PriceSheetCategory priceSheetCategory = new PriceSheetCategory("iq_default_category");
							categories.add(priceSheetCategory);
						}
					}else if(item instanceof PriceSheetItem) {
						List<PriceSheetItem<Product>> items = null;
						IPriceSheetItemContainer parent = ((PriceSheetItem) item).getParent();
						if(parent != null) {
							items = parent.getItems();
							parents.add(parent);
						}else {
							// An item without a parent is removed from the first non-background
							// category instead.
							items = getFirstNonBackgroundCategory().getItems();
						}
						items.remove((PriceSheetItem) item);
					}else if(item instanceof AbstractPriceSheetOptionGroup) {
						// Option groups do not hold a parent reference here, so the owner is the
						// second-to-last segment of the group's first tree path, either a package
						// or an option category.
						Object parentItem = getParentFromTree(selection.getPathsFor(item)[0]);
						if(parentItem instanceof PriceSheetPackage) {
							((PriceSheetItem) parentItem).getOptions().remove((AbstractPriceSheetOptionGroup) item);
						}else if(parentItem instanceof PriceSheetOptionCategory){
							((PriceSheetOptionCategory) parentItem).getOptionGroups().remove((AbstractPriceSheetOptionGroup) item);
						}
					}else if(item instanceof PriceSheetBackgroundSet) {
						priceSheet.getBackgroundSets().remove(item);
					}else if(item instanceof PriceSheetOptionCategory) {
						priceSheet.getOptionCategories().remove(item);
					}
				}

				psViewer.refresh();
				
				editor.setDirty();
				
				//called to fire off required field validation;
				editor.validate();
			}
		};
	};
	
	private SelectionAdapter upDownSelectionListener = new SelectionAdapter() {
	};
	
	/**
	 * Binds the editor to a price sheet. On the first call the viewer has no input, so the tree
	 * opens its first dummy node and selects a starting element. On later calls the expanded paths
	 * and selection are saved before the input changes and restored afterwards.
	 */
	public void init(PriceSheet priceSheet) {
		editor = (PriceSheetEditorView) form.getContainer();
		
		this.priceSheet = priceSheet;
		// The drop listener needs the sheet so that dropped items are added to this model.
		priceSheetDropListener.setPricesheet(priceSheet);
		TreePath[] paths = null;
		StructuredSelection structuredSelection = null;
		if(psViewer.getInput() != null) {
			paths = psViewer.getExpandedTreePaths();
			structuredSelection = (StructuredSelection) psViewer.getSelection();
		}
		// Replacing the input rebuilds the tree, which is why expansion and selection are saved
		// first.
		psViewer.setInput(priceSheet);
		if(paths != null) {
			psViewer.setExpandedTreePaths(paths);
		}
		List<PriceSheetCategory> categories = priceSheet.getCategories();
		// paths is non-null whenever the viewer had input before, even if nothing was expanded, so
		// the default selection is made only on the first binding.
		if(!categories.isEmpty() && paths == null) {
			Object[] children = ((ITreeContentProvider)psViewer.getContentProvider()).getChildren(priceSheet);
			if(children.length == 2 && children[0] instanceof PriceSheetItemContentProvider.PriceSheetDummyNode) {
				psViewer.expandToLevel(children[0], 1);
			}
			PriceSheetCategory cat = getFirstNonBackgroundCategory();
			Object selection = cat;
			// For a sheet whose first usable category is the default one and holds items, the
			// first item is selected instead of the category. Example: a default category with two
			// prints selects the first print.
			if(cat.getName().equals("iq_default_category") && 
				!cat.getItems().isEmpty()) {
					selection = cat.getItems().get(0);
			}
			if(selection != null) {
				psViewer.reveal(selection);
				psViewer.setSelection(new StructuredSelection(selection));
			}
		}else if(structuredSelection != null){
			psViewer.setSelection(structuredSelection);
		}
	}
	
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		detailsPart.registerPage(PriceSheetCategory.class, new PriceSheetCategoryEditorPage());
		detailsPart.registerPage(PriceSheetPrintProduct.class, new PrintProductEditorPage());
		detailsPart.registerPage(PriceSheetPackage.class, new PriceSheetPackageEditorPage());
		detailsPart.registerPage(PriceSheetCollection.class, new PriceSheetCollectionEditorPage());
		detailsPart.registerPage(PriceSheetImageDownload.class, new PriceSheetImageDownloadEditorPage());
		detailsPart.registerPage(PriceSheetBackgroundSet.class, new BackgroundSelectionEditorPage());
		detailsPart.registerPage(PriceSheetNonPrintProduct.class, new NonPrintProductEditorPage());
		detailsPart.registerPage(PriceSheetSelectionOptionGroup.class, new PriceSheetSelectionOptionGroupPage());
		detailsPart.registerPage(PriceSheetTextOptionGroup.class, new PriceSheetTextOptionEditorPage());
		detailsPart.registerPage(PriceSheetToggleOptionGroup.class, new PriceSheetToggleOptionEditorPage());
		detailsPart.registerPage(PriceSheetOptionCategory.class, new PriceSheetOptionCategoryEditorPage());
		detailsPart.registerPage(EmptyObject.class, new EmptyPricesheetPage());
		detailsPart.setPageProvider(this);
		//split the master and details sashes 55/45
		sashForm.setWeights(new int[] {55, 45});
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		
	}

	@Override
	public Object getPageKey(Object object) {
		return object.getClass();
	}

	@Override
	public IDetailsPage getPage(Object key) {
		return null;
	}
	
	/**
	 * Marker type sent for an empty selection so the details part has a registered key to show.
	 */
	public class EmptyObject {}
	
	/**
	 * Returns the parent of a path's last element. Example: a path of four segments (sheet,
	 * category, package, option group) gives index 2, the package; a single-segment path gives
	 * index -1 and therefore null.
	 */
	private Object getParentFromTree(TreePath treePath) {
		int index = treePath.getSegmentCount() - 2;
		if(index < 0) {
			return null;
		}
		return treePath.getSegment(index);
	}
	
	/**
	 * Setting the current selection again with reveal fires the selection listener, which
	 * refreshes the details page and the button states.
	 */
	public void reselectViewer() {
		psViewer.setSelection(psViewer.getSelection(), true);
	}
	
	public void refresh() {
		psViewer.refresh();
	}

	/**
	 * A null argument refreshes the whole tree; otherwise only the subtree of that element is
	 * refreshed.
	 */
	public void refresh(Object o) {
		if(o == null)
			psViewer.refresh();
		else
			psViewer.refresh(o);
	}
	
	/**
	 * Returns the first category whose name is not iq_background_category. If every category is
	 * the background one, the first category is returned; with no categories, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private PriceSheetCategory getFirstNonBackgroundCategory() {
		for (PriceSheetCategory cat : priceSheet.getCategories()) {
			if(!"iq_background_category".equals(cat.getName()))
				return cat;
		}
		return priceSheet.getCategories().get(0);
	}

	@Override
	public void handleCatalogManagerUpdate() {
		// syncExec runs the update on the UI thread, which SWT requires for widget access, and
		// blocks the calling thread until the update has run.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				List<Catalog> catalogs = PublisherCatalogManager.getInstance().getCatalogs();
				// This block stays registered with the catalog manager until the catalog tree is
				// disposed, so an update already under way can still meet a disposed tree.
				if(!catalogViewer.getControl().isDisposed())
					catalogViewer.setInput(catalogs);
			}
		});
	}

}
