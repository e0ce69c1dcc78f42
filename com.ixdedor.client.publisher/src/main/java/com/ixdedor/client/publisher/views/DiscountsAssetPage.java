/*
 * Shows the discount codes held by GeneralUseDiscountCodeManager in a sortable, searchable table,
 * and lets the user create, edit, remove and copy them. The page registers with the manager when
 * it is built. createPage builds the widgets and ends by asking the manager to refresh, and
 * handleUpdate, the listener callback, loads the manager's discount list into the table. Creates
 * and edits go straight to the manager, while removals run one DeleteDiscountCodeJob per row and
 * refresh when each job is done. Two viewer filters narrow the rows: the search text, and
 * expiredFilter, which hides redeemed or expired codes unless the "Redeemed/Expired" box is
 * ticked.
 */
package com.ixdedor.client.publisher.views;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.util.SearchableFilter;
import com.ixdedor.client.common.core.ui.view.IAssetPage;
import com.ixdedor.client.common.core.ui.view.RawDataProvider;
import com.ixdedor.client.common.core.ui.view.StandardTableSorter;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.jobs.DeleteDiscountCodeJob;
import com.ixdedor.client.publisher.ui.dialogs.DiscountDialog;
import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.server.GeneralUseDiscountCodeManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.utils.IQUtils;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;
import com.ixdedor.publisher.common.core.data.pricesheet.support.DiscountType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ControlContribution;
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
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DiscountsAssetPage implements IAssetPage,Constants,GeneralUseDiscountCodeManager.DiscountCodeUpdateListener{
	/**
	 * Used only for PERCENT discounts, whose amount is a whole percent; the label provider divides
	 * by 100 first, so an amount of 15 becomes 0.15 and, in a US-style default locale, prints as
	 * "15%".
	 */
	private NumberFormat percentFormatter = NumberFormat.getPercentInstance(); 
	private Form form;
	private TableViewer tableViewer;
	/**
	 * Both buttons start disabled and are enabled by the table's selection listener only while at
	 * least one row is selected.
	 */
	private Button remove,edit;
	/**
	 * Created in createPage on the parent's display and used only by the "Copy" context menu item.
	 */
	private Clipboard clipboard;
	/**
	 * Assigned in createPage, so setSearchFilter must not run before the page is built; the search
	 * box that calls it is also created there.
	 */
	private SearchableFilter filter;
	public String getPageName() {
		return "Discounts";
	}

	public DiscountsAssetPage() {
		super();
		// Registers for manager updates at construction; handleUpdate skips them until createPage
		// has made tableViewer.
		GeneralUseDiscountCodeManager.getInstance().addListener(this);
	}
	
	/**
	 * Each call creates a new Image from the plugin's icon descriptor.
	 */
	public Image getPageImage() {
		return Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/tab_discounts.png").createImage();
	}

	public Control createPage(FormToolkit toolkit, Composite parent) {
		clipboard = new Clipboard(parent.getDisplay());
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		// Unregisters when the page's root composite is disposed, so the manager no longer calls
		// handleUpdate against a table that is gone.
		main.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				GeneralUseDiscountCodeManager.getInstance().removeListener(DiscountsAssetPage.this);
			}
		});
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);

		// Create a form
		form = toolkit.createForm(main);
		// Change form text
		form.setText(getPageName());
		// Paints the title as a two-colour gradient with a single stop at 100 percent, vertical
		// because the last argument is true.
		form.setTextBackground(new Color[] { top, bot }, new int[] { 100 },
				true);
		// Two columns: the table on the left and the action/filter sections on the right.
		form.getBody().setLayout(new GridLayout(2, false));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		// Wrap layout around the form
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);

		//Add Search Filter to Form
		form.getToolBarManager().add(new ControlContribution("Search") {
			@Override
			protected Control createControl(Composite parent) {
				Composite main = new Composite(parent,SWT.NONE);
				GridDataFactory.fillDefaults().applyTo(main);
				GridLayoutFactory.fillDefaults().extendedMargins(0, 15, 0, 0).applyTo(main);
				// On macOS only the text field is added; on other platforms the layout gets a
				// second column and a label with a search image is placed before the field.
				boolean isMac = (Platform.getOS().equals("macosx"));
				if (!isMac){
					((GridLayout)main.getLayout()).numColumns = 2;
					Image searchImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-search.gif").createImage();
					Label l = new Label(main,SWT.NONE);
					l.setImage(searchImage);

				}
				Text t = new Text(main,SWT.BORDER|SWT.SEARCH|SWT.ICON_SEARCH|SWT.CANCEL);
				GridDataFactory.fillDefaults().hint(250,SWT.DEFAULT).applyTo(t);
				t.addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent e) {
						// Every edit of the search text re-filters the table immediately.
						setSearchFilter(((Text)e.widget).getText());
						
					}
				});
				return main;
			}
		});
		form.getToolBarManager().add(refreshAction);
		form.updateToolBar();
		// SWT.MULTI allows several rows to be selected; remove and copy act on all of them, while
		// edit uses only the first.
		tableViewer = new TableViewer(form.getBody(), SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 100)
				.applyTo(tableViewer.getControl());
		// The input set in handleUpdate is whatever the manager's getDiscounts returns;
		// ArrayContentProvider accepts an array or a collection.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		DiscountLabelProvider labelProvider = new DiscountLabelProvider();
		tableViewer.setLabelProvider(labelProvider);
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				editDiscountCode();				
			}
		});
		// Column order must match the index cases in DiscountLabelProvider (0 to 6) and in
		// getRawData (2, 3 and 4).
		createColumn(tableViewer, "Code", 300);
		createColumn(tableViewer, "Job Type",150);
		createColumn(tableViewer,"Minimum Amount",150);
		createColumn(tableViewer,"Discount",100);
		createColumn(tableViewer,"Expiration Date", 100);
		createColumn(tableViewer,"Single Use", 75);
		createColumn(tableViewer,"Single Use Redeemed", 120);
		

		// Enable Sorting of Table
		StandardTableSorter sorter = new StandardTableSorter(tableViewer);
		tableViewer.setSorter(sorter);
		// Starts sorted by the Code column in ascending order.
		tableViewer.getTable().setSortColumn(tableViewer.getTable().getColumn(0));
		tableViewer.getTable().setSortDirection(SWT.UP);
		//setup multiple word filtering capabilites
		filter = new SearchableFilter(labelProvider,tableViewer.getTable().getColumnCount());
		tableViewer.setFilters(new ViewerFilter[]{filter});

		// Add Section Area
		Composite compActions = toolkit
				.createComposite(form.getBody(), SWT.NONE);
		RowLayoutFactory.fillDefaults().type(SWT.VERTICAL).fill(true)
				.applyTo(compActions);
		compActions.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL));
		// Add section to page
		Section secActions = toolkit.createSection(compActions,
				ExpandableComposite.TITLE_BAR);
		// Set title of section
		secActions.setText("Actions");
		// Setup client area of section
		Composite secActionsClient = toolkit.createComposite(secActions);
		GridLayoutFactory.fillDefaults().applyTo(secActionsClient);
		GridDataFactory.fillDefaults().applyTo(secActionsClient);
		
		Button create = toolkit.createButton(secActionsClient,"New",SWT.PUSH);
		create.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).hint(125,SWT.DEFAULT).applyTo(create);
		create.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opened with no existing discount; the dialog's result may hold several
				// discounts, each sent to the manager in turn.
				DiscountDialog dialog = new DiscountDialog(Display.getDefault().getActiveShell(),null);
				if (dialog.open() == Window.OK){
					List<Discount> discounts = dialog.getResult();
					for (int i = 0; i < discounts.size();i++){
						// Only the last create gets loadDiscountJobDoneAdapter; for three results,
						// i = 0 and 1 pass null and i = 2 passes the adapter.
						GeneralUseDiscountCodeManager.getInstance().createDiscount(discounts.get(i),i == discounts.size() - 1? GeneralUseDiscountCodeManager.getInstance().loadDiscountJobDoneAdapter:null);
					}					
				}				
			}
		});		
		
		edit = toolkit.createButton(secActionsClient,"Edit",SWT.PUSH);
		edit.setImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/menu-icons-open.gif").createImage());
		edit.setEnabled(false);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(edit);
		edit.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				editDiscountCode();
			}
		});
		remove = toolkit.createButton(secActionsClient,"Remove",SWT.PUSH);
		remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		remove.setEnabled(false);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(remove);
		remove.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
				if (!selection.isEmpty()){
					String message = null;
					if (selection.size() == 1){
						// A single row names its code in the question; otherwise the count is
						// shown, e.g. "remove these 3 discounts?".
						message = "Are you sure you'd like to remove discount: " + ((Discount)selection.getFirstElement()).getCode() + " ?"; 						
					}else{
						message = "Are you sure you'd like to remove these " + Integer.toString(selection.size()) + " discounts?";
					}
					// Returns true only if the user confirms; nothing is deleted otherwise.
					boolean result = MessageDialog.open(MessageDialog.QUESTION, Display.getCurrent().getActiveShell(),
							"Remove Discounts", message, SWT.SHEET);					
					if (result){
						Discount discount;
						for(Iterator<Discount> iter = selection.iterator();iter.hasNext();){
							discount = iter.next();
							// One job per selected discount, so removing N rows schedules N jobs
							// and triggers N refreshes.
							DeleteDiscountCodeJob job = new DeleteDiscountCodeJob(discount);
							job.addJobChangeListener(new JobChangeAdapter(){
								@Override
								public void done(IJobChangeEvent event) {
									// A job's done callback need not run on the UI thread, so the
									// refresh is posted to the display with syncExec.
									Display.getDefault().syncExec(new Runnable(){
										@Override
										public void run() {
											refresh();									
										} 
									});
								}});
							job.schedule();
						}
					}
				}				
			}
		});
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Keeps edit and remove in step with whether anything is selected.
				if (!event.getSelection().isEmpty()){
					edit.setEnabled(true);
					remove.setEnabled(true);
				}else{
					edit.setEnabled(false);
					remove.setEnabled(false);					
				}
				
			}
		});
		
		// The table's context menu holds a single "Copy" item, which puts the selected rows on the
		// clipboard as CSV text.
		Menu m = new Menu(tableViewer.getTable());
		MenuItem c = new MenuItem(m, SWT.PUSH);
		c.setText("Copy");
		c.setImage(CommonClientUI.getDefault().getImage("icons/button/button_copy.png"));
		c.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clipboard.setContents(new String[]{getSelectedDiscountsAsCSV()},
						new Transfer[]{TextTransfer.getInstance()});
			}
		});
		tableViewer.getTable().setMenu(m);
		
		
		
		

		secActions.setClient(secActionsClient);

		// Add section to page
		Section secFilter = toolkit.createSection(compActions,
				ExpandableComposite.TITLE_BAR);
		// Set title of section
		secFilter.setText("Show");
		// Setup client area of section
		Composite secFilterClient = toolkit.createComposite(secFilter);
		secFilterClient.setLayout(new GridLayout());
		// Starts unchecked, which is why expiredFilter is added to the table below; ticking the
		// box removes that filter and unticking adds it back.
		Button btnShowExpired = toolkit.createButton(secFilterClient, "Redeemed/Expired", SWT.CHECK);
		btnShowExpired.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnShowExpired.getSelection()){
					tableViewer.removeFilter(expiredFilter);
				}else{
					tableViewer.addFilter(expiredFilter);
				}
				
			}
		});
		tableViewer.addFilter(expiredFilter);
		

		// Setup client area of section
		secFilter.setClient(secFilterClient);
		// Requests the first load once the table and filters exist, so the data arrives through
		// handleUpdate.
		refresh();
		return main;
	}

	protected void editDiscountCode() {
		// Uses only the first selected row, even when several are selected.
		Discount discount = (Discount) ((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
		DiscountDialog dialog = new DiscountDialog(Display.getDefault().getActiveShell(), discount);
		if (dialog.open() == Window.OK){
			List<Discount> result = dialog.getResult();
			// Only the first element of the dialog's result is sent as the update.
			discount = result.get(0);
			GeneralUseDiscountCodeManager.getInstance().updateDiscount(discount);
		}		
	}

	private TableColumn createColumn(TableViewer viewer,String title,int width) {
		TableColumn column = new TableColumn(viewer.getTable(),SWT.NONE);
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		// For sorter's sake
		column.setData(Integer.valueOf(viewer.getTable().getColumnCount() - 1));
		return column;
	}
	private void setSearchFilter(String search){
		filter.setFilter(search);
		// refresh re-runs every viewer filter against the current input.
		tableViewer.refresh();
	}
	public void refresh(){
		// Only asks the manager to reload; the table is refilled later in handleUpdate.
		GeneralUseDiscountCodeManager.getInstance().refresh();
	}
	/**
	 * A field initializer, so the action exists before the constructor body runs and is ready when
	 * createPage adds it to the toolbar.
	 */
	private Action refreshAction = new Action("Refresh",
			CommonClientUI.getDefault().getImageDescriptor(
					"icons/nav/nav_refresh.png")) {
		@Override
		public void run() {
			refresh();
		}
	};
	/**
	 * Its texts are used for display, for the search filter and for CSV copy; getRawData gives
	 * typed values for the amount and date columns.
	 */
	class DiscountLabelProvider extends LabelProvider implements ITableLabelProvider,RawDataProvider{

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Discount discount = (Discount)element;
			switch (columnIndex){
				case 0:
					return discount.getCode();
				case 1:
					JobType jobType = discount.getJobType();
					// JobType.NONE means the code applies to every job type.
					return jobType == JobType.NONE? "--All--":jobType.getDescription();					
				case 2:					
					return CommonFormats.US_CURRENCY.format(discount.getMinAmount());					
				case 3:					
					if (discount.getType() == DiscountType.PERCENT){
						return percentFormatter.format(discount.getAmount()/100f);
					}
					return CommonFormats.US_CURRENCY.format(discount.getAmount());
				case 4:
					if (discount.getExpirationDate() == null){
						return "None";
					}
					return CommonFormats.US_DATE_FORMAT.format(discount.getExpirationDate());
				case 5:
					return discount.isSingleUse()?"Yes":"No";
				case 6:
					// Left blank for codes that are not single use, since "redeemed" does not
					// apply to them.
					return discount.isSingleUse()?(discount.isSingleUseRedeemed()?"Yes":"No"):"";
			}
			return "";
		}
		@Override
		public Object getRawData(Object element, int index) {
			// Gives the date, the minimum amount and the amount as raw values, with percent
			// amounts converted to fractions (20 becomes 0.2, while a fixed 20 stays 20); other
			// columns fall back to their display text.
			if (index == 4){
				return ((Discount)element).getExpirationDate();
			}else if (index == 2){
				return ((Discount)element).getMinAmount();
			}else if (index == 3){
				Discount discount = (Discount)element;
				if (discount.getType() == DiscountType.PERCENT){
					return discount.getAmount()/100f;
				}else{
					return discount.getAmount();
				}
		}else{
				return getColumnText(element, index);
			}
		}
		
	}
	
	/**
	 * Takes the column index from the sort column's data. Indexes 3 and 4 compare getMinAmount and
	 * getAmount differences cast to int, so any fractional part is dropped and a difference of 0.5
	 * counts as equal. All other columns compare lower-cased label texts. The result is negated
	 * when the sort direction is SWT.DOWN.
	 */
	class DiscountTableSorter extends ViewerSorter{
		public int compare(Viewer viewer, Object e1, Object e2) {		
			int returnValue = 0;
			TableViewer tableViewer = (TableViewer)viewer;
			int index =  (Integer) tableViewer.getTable().getSortColumn().getData();
			
			if (index == 3) {
				returnValue = (int) (((Discount) e1).getMinAmount() - ((Discount) e2).getMinAmount());
			} else if (index == 4) {
				returnValue = (int) (((Discount) e1).getAmount() - ((Discount) e2).getAmount());
			} else {
				String text1 = ((ITableLabelProvider) tableViewer.getLabelProvider())
						.getColumnText(e1, index);
				String text2 = ((ITableLabelProvider) tableViewer.getLabelProvider())
						.getColumnText(e2, index);
				if (text1 == null) {
					if (text2 != null) {
						returnValue = -1;
					} else {
						returnValue = 1;
					}
				} else if (text2 == null && text1 != null) {
					returnValue = 1;
				} else if (text1 instanceof String) {
					returnValue = text1.toLowerCase()
							.compareTo(text2.toLowerCase());
				}
			}

			if (tableViewer.getTable().getSortDirection() == SWT.DOWN) {
				return 0 - returnValue;
			} else {
				return returnValue;
			}
		}		
	}
	@Override
	public void handleUpdate() {
		// Updates can arrive from the constructor-time registration before createPage has built
		// the table; they are ignored until then.
		if (tableViewer == null) {
			return;
		}
		tableViewer.setInput(GeneralUseDiscountCodeManager.getInstance().getDiscounts());
	}

	/**
	 * Does nothing; the page keeps no part service.
	 */
	public void setPartService(EPartService partService) {
	}

	/**
	 * Builds one line per selected row, in selection order, from all seven column texts. Each
	 * row's list goes through IQUtils.escapeValue with a double quote before being joined, and
	 * every line, including the last, ends with "\n". An empty selection gives an empty string.
	 */
	protected String getSelectedDiscountsAsCSV() {
		StringBuffer buffer = new StringBuffer();
		Discount d;
		Iterator i = ((IStructuredSelection)tableViewer.getSelection()).iterator();
		List<String> l;
		ITableLabelProvider labelProvider = (ITableLabelProvider)tableViewer.getLabelProvider(); 
		int j;
		int columnCount = tableViewer.getTable().getColumnCount();
		while(i.hasNext()){
			d = (Discount)i.next();
			l = new ArrayList<String>();
			for (j = 0;j < columnCount;j++){
				l.add(labelProvider.getColumnText(d, j));
			}
			IQUtils.escapeValue(l, "\"");
			buffer.append(IQUtils.getCsvStringFromList(l));
			buffer.append("\n");
		}
		
		return buffer.toString();
	}
	/**
	 * Hides single-use codes that have been redeemed and codes whose expiration date is not after
	 * the current moment. Codes without a date are always shown. A code that expired yesterday is
	 * hidden; one that expires tomorrow is kept.
	 */
	ViewerFilter expiredFilter = new ViewerFilter() {
		
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			Discount d = (Discount)element;
			if (d.isSingleUseRedeemed())return false;
			if (d.getExpirationDate() != null){
				Calendar c = Calendar.getInstance();
				c.setTime(d.getExpirationDate());
				// The comparison includes time of day, so a code whose expiration time earlier
				// today has passed is already hidden.
				return c.after(Calendar.getInstance());
			}
			return true;
		}
	};

}
