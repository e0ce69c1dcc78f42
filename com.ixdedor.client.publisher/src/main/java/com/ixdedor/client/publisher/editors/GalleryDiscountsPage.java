/*
 * Shows a gallery's discounts in a table, with a detail form beside it that edits whichever row is
 * selected. setInput binds the table to the gallery's own discount list. Selecting a row calls
 * toggleSelection, which copies that discount into the widgets while the loading flag is set. The
 * field listeners then write each edit back into the selected Discount and ask the editor to
 * validate. validate counts broken discounts, posts one form message per kind of problem and
 * records the offending discounts in errors, which the label provider marks with an icon.
 * createPage must run before setInput or enableFields, because both use widgets it creates.
 */
package com.ixdedor.client.publisher.editors;

import com.ixdedor.client.common.core.ui.CommonClientUI;
import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.editor.CommonEditor;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;
import com.ixdedor.publisher.common.core.data.pricesheet.support.DiscountType;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GalleryDiscountsPage implements IEditorPage {
	
	/**
	 * Keys for the message manager; validate adds or removes exactly one message under each key,
	 * so repeated runs replace the message rather than stack copies.
	 */
	public static final String MISSING_CODE = "missingDiscountCode";
	public static final String MISSING_AMOUNT = "missingAmount";
	public static final String MORE_THAN_100 = "moreThan100";
	public static final String EXISTING_CODE = "existingCode";
	
	/**
	 * Created once for the class and shared by every page instance; drawn in column 0 for rows
	 * found in errors.
	 */
	static Image errorImage = Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/error_obj.gif").createImage();
	
	/**
	 * A percent instance multiplies by 100 when formatting, so the label provider divides the
	 * stored amount first: an amount of 15 becomes 0.15 and shows as "15%".
	 */
	private NumberFormat percentFormatter = NumberFormat.getPercentInstance();
	
	private GalleryEditor editor;

	private FormToolkit toolkit;
	
	private Form form;

	private TableViewer tableViewer;
	
	private StandardGallery galleryInput;
	
	private Button add;
	
	private Button remove;
	
	private Text discountCode;
	private Text minOrderAmount;
	private Text discountAmount;
	private IQEnumComboViewer<DiscountType> discountType;
	private Button expiration;
	private DateTime expirationDate;
	private Button singleUse;
	/**
	 * Whether the page is editable; toggleSelection enables the detail fields only when this is
	 * true and a discount is selected.
	 */
	private boolean edit = false;
	
	/**
	 * True while toggleSelection pushes a discount's values into the widgets, so the modify and
	 * combo listeners neither write them back into the model nor trigger validation.
	 */
	private boolean loading = false;
	
	/**
	 * Discounts that failed any rule in the last validate pass; rebuilt on each pass and read by
	 * DiscountLabelProvider.
	 */
	private Set<Discount> errors = new HashSet<Discount>();
	
	public GalleryDiscountsPage(GalleryEditor galleryEditor) {
		this.editor = galleryEditor;
	}

	@Override
	public String getPageName() {
		return "Discounts";
	}

	@Override
	public Image getPageImage() {
		return null;
	}

	/**
	 * Builds a two-column body: the table and the detail form share the first row, and the button
	 * bar wraps into the first column of the second row, right-aligned under the table.
	 */
	@Override
	public Control createPage(FormToolkit toolkit, Composite parent) {
		this.toolkit = toolkit;
		
		Composite main = toolkit.createComposite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		GridLayoutFactory.fillDefaults().applyTo(main);
		
		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
		
		form = toolkit.createForm(main);
		form.setText(getPageName());
		form.setTextBackground(new Color[] {top,bot}, new int[] {100}, true);
		GridLayoutFactory.swtDefaults().numColumns(1).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form.getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(form);
		
		Composite body = form.getBody();
		GridDataFactory.fillDefaults().applyTo(body);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(body);
		
		createTable(body);
		createDetails(body);
		createButtons(body);

		// Only the first selected element is shown in the details, even when several rows are
		// selected; an empty selection yields null, which clears and disables the fields.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				Discount discount = (Discount)((IStructuredSelection)e.getSelection()).getFirstElement();
				toggleSelection(discount);
			}
		});
		
		return main;
	}
	
	private void createDetails(Composite body) {
		Composite main = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(main);
		
		// One listener serves all three text fields and dispatches on the source widget; it writes
		// only when a discount is selected, but validation runs either way.
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!loading) {
					Discount discount = getSelectedDiscount();
					if (discount != null) {
						if (e.widget == discountCode) {
							discount.setCode(discountCode.getText());
						} else if (e.widget == minOrderAmount) {
							String text = minOrderAmount.getText();
							// Float.valueOf throws on an empty string or a lone ".", both of which
							// the number verifier permits while typing, so they are read as 0.
							if (text.equals("") || text.equals(".")) {
								text = "0";
							}
							discount.setMinAmount(Float.valueOf(text));
						} else if (e.widget == discountAmount) {
							String text = discountAmount.getText();
							if (text.equals("") || text.equals(".")) {
								text = "0";
							}
							discount.setAmount(Float.valueOf(text));
						}
					}
					editor.validate();
				}
			}
		};
		
		// Accepts only insertions made of digits with at most one dot; deletions pass because an
		// empty string matches. If the field already has a dot outside the range being replaced,
		// any dot in the insertion is stripped: typing "." into "12.5" inserts nothing, while
		// replacing a selected ".5" with ".7" keeps the dot.
		final VerifyListener numberVerifyListener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", e.text)) {
					e.doit = false;
				} else if (e.text.contains(".")) {
					Text tb = (Text) e.widget;
					if (tb.getText().contains(".")) {
						// Ensure we don't add it again if it isn't part of the selected text
						if (!tb.getText().substring(e.start, e.end).contains(".")) {
							e.text = e.text.replace(".", "");
						}
					}
				}
			}
		};

		toolkit.createLabel(main, "Discount Code: ");
		// Codes are capped at 15 characters, and any insertion containing a space is rejected
		// whole, so pasting "AB C" inserts nothing.
		discountCode = toolkit.createText(main, null);
		GridDataFactory.swtDefaults().hint(150, -1).span(2, 1).applyTo(discountCode);
		discountCode.addModifyListener(modifyListener);
		discountCode.setTextLimit(15);
		discountCode.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (e.text.contains(" ")) {
					e.doit = false;
				}
			}
		});
		
		toolkit.createLabel(main, "Minimum Order Amount: ");
		minOrderAmount = toolkit.createText(main, null);
		GridDataFactory.swtDefaults().hint(150, -1).applyTo(minOrderAmount);
		toolkit.createLabel(main, "Dollars");
		minOrderAmount.addModifyListener(modifyListener);
		minOrderAmount.addVerifyListener(numberVerifyListener);
		
		toolkit.createLabel(main, "Discount: ");
		discountAmount = toolkit.createText(main, null);
		GridDataFactory.fillDefaults().applyTo(discountAmount);
		discountAmount.addModifyListener(modifyListener);
		discountAmount.addVerifyListener(numberVerifyListener);
		
		// Read-only, so only DiscountType values can be chosen; PERCENT is preselected until a
		// discount is loaded.
		Combo discountTypeCombo = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().applyTo(discountTypeCombo);
		toolkit.adapt(discountTypeCombo);
		discountType = new IQEnumComboViewer<DiscountType>(discountTypeCombo, DiscountType.class);
		discountType.setSelection(new StructuredSelection(DiscountType.PERCENT));
		discountType.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				if (!loading) {
					Discount discount = getSelectedDiscount();
					if (discount != null) {
						discount.setType((DiscountType)discountType.getEnumSelection());
					}
					editor.validate();
				}
			}
		});
		
		// Ticking the box enables the date picker and stamps its current value on the discount;
		// unticking clears the discount's expiration date. Because toggleSelection sets the picker
		// to today when there is no date, ticking it for such a discount gives an expiry of today.
		expiration = toolkit.createButton(main, "Expiration Date", SWT.CHECK);
		expiration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				expirationDate.setEnabled(expiration.getSelection());
				Discount discount = getSelectedDiscount();
				if (discount != null) {
					if (expiration.getSelection()) {
						discount.setExpirationDate(PublisherUIUtils.getDate(expirationDate));
					} else {
						discount.setExpirationDate(null);
					}
				}
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		expirationDate = new DateTime(main, SWT.DROP_DOWN | SWT.BORDER | SWT.DATE | SWT.MEDIUM);
		toolkit.adapt(expirationDate);
		GridDataFactory.fillDefaults().applyTo(expirationDate);
		// Empty label fills the third grid column so the next control starts a new row.
		toolkit.createLabel(main, "");
		expirationDate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Discount discount = getSelectedDiscount();
				if (discount != null) {
					discount.setExpirationDate(PublisherUIUtils.getDate(expirationDate));
				}
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		
		singleUse = toolkit.createButton(main, "Single Use", SWT.CHECK);
		singleUse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Discount discount = getSelectedDiscount();
				if (discount != null) {
					discount.setSingleUse(singleUse.getSelection());
				}
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				editor.validate();
			}
		});
		// Spans all three columns so the checkbox sits alone on the last row.
		GridDataFactory.fillDefaults().span(3, 1).applyTo(singleUse);
	}
	
	private void createButtons(Composite body) {
		Composite main = toolkit.createComposite(body);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(main);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);

		add = toolkit.createButton(main, "", SWT.PUSH);
		add.setImage(CommonClientUI.getDefault().getImage("icons/button/button_add.png"));
		GridDataFactory.fillDefaults().applyTo(add);
		// The new discount is appended to the gallery's live list, and the table is refreshed
		// before selecting it; the selection then fires toggleSelection, so the form shows the
		// fresh entry.
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				Discount discount = new Discount();
				galleryInput.getDiscounts().add(discount);
				tableViewer.refresh();
				tableViewer.setSelection(new StructuredSelection(discount));
				editor.validate();
			}
		});
		
		remove = toolkit.createButton(main, "", SWT.PUSH);
		remove.setImage(CommonClientUI.getDefault().getImage("icons/button/button_delete.png"));
		GridDataFactory.fillDefaults().applyTo(remove);
		// Removes every selected row, not just the first, since the table allows multiple
		// selection.
		remove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editor.fireProperty(CommonEditor.DIRTY_PROP);
				List<?> list = ((StructuredSelection)tableViewer.getSelection()).toList();
				galleryInput.getDiscounts().removeAll(list);
				tableViewer.refresh();
				editor.validate();
			}
		});
	}
	
	private void createTable(Composite body) {
		// MULTI selection is what lets remove delete several discounts at once.
		tableViewer = new TableViewer(body, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.getTable().setHeaderVisible(true);  
		tableViewer.getTable().setLinesVisible(true);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableViewer.getControl());
		// The content provider reads the list passed to setInput, which is the gallery's own list,
		// so add, remove and validate only need refresh to show changes.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new DiscountLabelProvider());
		// Column order must match the indexes in DiscountLabelProvider; index 0 is the untitled
		// error-icon column.
		createColumn(tableViewer, "", 30);
		createColumn(tableViewer, "Code", 180);
		createColumn(tableViewer, "Minimum Amount", 110);
		createColumn(tableViewer, "Discount", 80);
		createColumn(tableViewer, "Expiration Date", 100);
		createColumn(tableViewer, "Single Use", 75);
		createColumn(tableViewer, "Single Use Redeemed", 120);
	}
	
	private TableColumn createColumn(TableViewer viewer, String title, int width) {
		TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);  
		column.setText(title);
		column.setWidth(width);
		column.setResizable(true);
		// The column has just been appended, so count minus one is its own index: the first column
		// stores 0, the last stores 6.
		column.setData(viewer.getTable().getColumnCount() - 1);
		return column;
	}
	
	/**
	 * With no discount the fields are blanked and the type is set to FIXED; the date picker is
	 * enabled only when editing is on, a discount is selected and its expiration box is ticked.
	 */
	private void toggleSelection(Discount discount) {
		loading = true;
		if (discount != null) {
			discountCode.setText(discount.getCode() != null ? discount.getCode() : "");
			discountType.setSelection(new StructuredSelection(discount.getType()));	
			// Floats are shown through String.valueOf, so an amount of 10 appears as "10.0".
			discountAmount.setText(String.valueOf(discount.getAmount()));
			minOrderAmount.setText(String.valueOf(discount.getMinAmount()));
			expiration.setSelection(discount.getExpirationDate() != null);
			if (discount.getExpirationDate() != null) {
				PublisherUIUtils.setDate(expirationDate, discount.getExpirationDate());
			} else {
				PublisherUIUtils.setDate(expirationDate, new Date());
			}
			singleUse.setSelection(discount.isSingleUse());
		} else {
			discountCode.setText("");
			discountType.setSelection(new StructuredSelection(DiscountType.FIXED));	
			discountAmount.setText("");
			minOrderAmount.setText("");
			expiration.setSelection(false);
			PublisherUIUtils.setDate(expirationDate, new Date());
			singleUse.setSelection(false);
		}
		
		boolean enable = discount != null && edit;
		discountCode.setEnabled(enable);
		discountType.getControl().setEnabled(enable);
		discountAmount.setEnabled(enable);
		minOrderAmount.setEnabled(enable);
		expiration.setEnabled(enable);
		expirationDate.setEnabled(enable && expiration.getSelection());
		singleUse.setEnabled(enable);
		loading = false;
	}
	
	@Override
	public void setFocus() {
	}

	@Override
	public void setInput(StandardGallery gallery) {
		this.galleryInput = gallery;
		tableViewer.setInput(gallery.getDiscounts());
	}
	
	@Override
	public void validate() {
		IMessageManager messageManager = editor.getForm().getMessageManager();
		if (messageManager != null) {
			errors.clear();
			int emptyCode = 0;
			int emptyDiscount = 0;
			int moreThan100 = 0;
			int existingCode = 0;
			List<Discount> discounts = galleryInput.getDiscounts();
			Iterator<Discount> i = discounts.iterator();
			Set<String> codes = new HashSet<String>();
			while (i.hasNext()) {
				Discount discount = i.next();
				if (discount.getCode() == null || discount.getCode().isEmpty()) {
					emptyCode++;
					errors.add(discount);
				}
				// The first occurrence of a code is accepted and only later repeats are counted:
				// three discounts coded "A" give 2. Null and empty codes enter the set too, so two
				// blank-coded discounts count both as missing and as duplicate.
				if (codes.contains(discount.getCode())) {
					existingCode++;
					errors.add(discount);
				} else {
					codes.add(discount.getCode());
				}
				// Exact comparison, so any nonzero amount, however small, passes.
				if (discount.getAmount() == 0) {
					emptyDiscount++;
					errors.add(discount);
				}
				// The 100 limit applies only to percentages; a FIXED amount of 150 is accepted.
				if (discount.getAmount() > 100 && discount.getType() == DiscountType.PERCENT) {
					moreThan100++;
					errors.add(discount);
				}
			}
			if (emptyCode != 0) {
				messageManager.addMessage(MISSING_CODE, MessageFormat.format("{0} discount code(s) are missing the Discount Code which is a required field.", emptyCode), this, IMessageProvider.ERROR);
			} else {
				messageManager.removeMessage(MISSING_CODE);
			}
			if (emptyDiscount != 0) {
				messageManager.addMessage(MISSING_AMOUNT, MessageFormat.format("{0} discount code(s) are missing the Dicount which is a required field.", emptyDiscount), this, IMessageProvider.ERROR);
			} else {
				messageManager.removeMessage(MISSING_AMOUNT);
			}
			if (existingCode != 0) {
				messageManager.addMessage(EXISTING_CODE, MessageFormat.format("{0} discount code(s) are not unique.", existingCode), this, IMessageProvider.ERROR);
			} else {
				messageManager.removeMessage(EXISTING_CODE);
			}
			if (moreThan100 != 0) {
				messageManager.addMessage(MORE_THAN_100, MessageFormat.format("{0} discount code(s) have Discount Amount set to more than 100%.", moreThan100), this, IMessageProvider.ERROR);
			} else {
				messageManager.removeMessage(MORE_THAN_100);
			}
		}
		// Redraws the table so the error icons follow the current errors set.
		tableViewer.refresh();
	}
	
	@Override
	public void enableFields(boolean edit) {
		this.edit = edit;
		Discount discount = getSelectedDiscount();
		toggleSelection(discount);
		add.setEnabled(edit);
		remove.setEnabled(edit);
	}
	
	/**
	 * Returns the first selected discount, or null when nothing is selected.
	 */
	public Discount getSelectedDiscount() {
		return (Discount)((IStructuredSelection)tableViewer.getSelection()).getFirstElement();
	}
	
	@Override
	public void saveDefaults() {
	}

	@Override
	public void loadDefaults() {
	}
	
	/**
	 * Inner class so it can read the page's errors set and percent formatter.
	 */
	class DiscountLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0 && errors.contains(element)) {
				return errorImage;
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			Discount discount = (Discount)element;
			// Column 2 shows the minimum amount as US currency; column 3 shows a percentage or a
			// currency amount, depending on the discount type.
			switch (columnIndex) {
			case 1:
				return discount.getCode();
			case 2:
				return CommonFormats.US_CURRENCY.format(discount.getMinAmount());
			case 3:
				if (discount.getType() == DiscountType.PERCENT) {
					return percentFormatter.format(discount.getAmount() / 100);
				} else {
					return CommonFormats.US_CURRENCY.format(discount.getAmount());
				}
			case 4:
				// A discount without an expiration date shows "None" rather than an empty cell.
				if (discount.getExpirationDate() == null) {
					return "None";
				}
				return CommonFormats.US_DATE_FORMAT.format(discount.getExpirationDate());
			case 5:
				return discount.isSingleUse() ? "Yes" : "No";
			case 6:
				// The redeemed column is blank unless the discount is single use, and otherwise
				// shows whether it has been redeemed.
				return discount.isSingleUse() ? discount.isSingleUseRedeemed() ? "Yes" : "No" : "";
			}
			return "";
		}
		
	} // end of DiscountLabelProvider

} // end of Discounts Page
