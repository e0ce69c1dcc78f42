/*
 * Shows a dialog for creating one discount code, editing an existing one, or batch-creating many
 * random codes that share a prefix. createDialogArea builds the form and, when a Discount was
 * passed in, fills it from that object, while the loading flag holds off validation until the
 * fields are set. Most field listeners call validate, which sets the title-area error and enables
 * OK only when every check passes, including a case-insensitive uniqueness check against
 * GeneralUseDiscountCodeManager's codes. okPressed turns the form into the Discount list that
 * getResult returns afterwards.
 */
package com.ixdedor.client.publisher.ui.dialogs;

import com.ixdedor.client.common.core.ui.IQEnumComboViewer;
import com.ixdedor.client.common.core.ui.util.IntegerVerifyListener;
import com.ixdedor.client.publisher.Activator;
import com.ixdedor.client.publisher.utils.PublisherUIUtils;
import com.ixdedor.client.publisher.utils.server.GeneralUseDiscountCodeManager;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.publisher.common.core.data.pricesheet.Discount;
import com.ixdedor.publisher.common.core.data.pricesheet.support.DiscountType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DiscountDialog extends TitleAreaDialog 
{
	/**
	 * Symbol pool for generated suffixes: 31 characters, leaving out 0, 1, I, L and O.
	 */
	final String ALLOWED_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
    private SecureRandom secureRandom = new SecureRandom();
	private Discount discount;
	private Text discountCode;
	private Text minOrderAmount;
	private Text discountAmount;
	private IQEnumComboViewer<DiscountType> discountType;
	private Button expiration;
	private DateTime expirationDate;
	/**
	 * Stays true until createDialogArea has filled every field, so setText calls made while
	 * populating do not trigger validate.
	 */
	private boolean loading = true;
	private IQEnumComboViewer<JobType> jobType;
	private Text batchAddText;
	private Button batchAdd;
	private Label discountCodeLabel;
	/**
	 * Mirrors the Batch Add checkbox, which exists only in create mode, so it stays false while
	 * editing and batchAddText is never read then.
	 */
	private boolean batchCreateDiscounts = false;
	/**
	 * Stays null until okPressed runs, so a cancelled dialog yields null from getResult.
	 */
	private ArrayList<Discount> discounts;
	private Button singleUse;
	
	/**
	 * A null discount puts the dialog in create mode; a non-null one is edited in place by
	 * okPressed.
	 */
	public DiscountDialog(Shell shell, Discount discount)
	{
		super(shell);
		
		this.discount = discount;
	}

	 @Override
     protected Control createDialogArea(Composite parent)
     {
		 if (discount == null)
		 {
			 setTitle("Create a Discount Code(s)");		
			 setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-add-discount.png").createImage());
		 }
		 else
		 {
			 setTitle("Edit a Discount Code");	
			 setTitleImage(Activator.imageDescriptorFromPlugin("com.ixdedor.client.publisher", "icons/Dialog-icons-edit-discount.png").createImage());
		 }
		 
		 setMessage("Enter your Discount Code and select options below.");
		
		 FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
		 toolkit.adapt(parent);
		 
		 // Separator
		 GridDataFactory.fillDefaults().grab(true, false).applyTo(new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL));
		
		 // Body of the dialog
		 Composite main = toolkit.createComposite(parent);
		 GridDataFactory.fillDefaults().grab(true, true).applyTo(main);
		 GridLayoutFactory.swtDefaults().numColumns(3).applyTo(main);
		
		 ModifyListener modifyListener = new ModifyListener()
		 {
			@Override
			public void modifyText(ModifyEvent e) 
			{
				if (!loading)
					validate();
				
			}
		 };
		 
		 VerifyListener numberVerifyListener = new VerifyListener()
		 {
			@Override
			public void verifyText(VerifyEvent event) 
			{
				// event.text is the inserted text, typed or pasted, and the pattern accepts digits
				// with at most one dot, so pasting "1.2.3" is refused outright.
				if (!Pattern.matches("^(\\d*(\\.)?\\d*)$", event.text))
					event.doit = false;
				else if (event.text.contains("."))
				{
			    	Text tb = (Text) event.widget;
			    	
			    	// A second dot is stripped unless the replaced range holds the existing dot:
			    	// typing "." into "12.5" inserts nothing, while replacing ".5" with ".7" is
			    	// allowed.
			    	if (tb.getText().contains(".") && !tb.getText().substring(event.start, event.end).contains("."))
			    		event.text = event.text.replace(".", "");
					
				}
				
			}
		 };
		 
		 // Batch controls exist only in create mode, so batchAdd and batchAddText stay null when
		 // editing.
		 if (discount == null)
		 {
			 batchAdd = toolkit.createButton(main, "Batch Add", SWT.CHECK);
			 batchAddText = toolkit.createText(main, "");
			 batchAddText.addVerifyListener(new IntegerVerifyListener());
			 batchAddText.setEnabled(false);
			 batchAddText.addModifyListener(modifyListener);
			 GridDataFactory.fillDefaults().applyTo(batchAddText);
			 toolkit.createLabel(main,  "Discounts");
			 
			 batchAdd.addSelectionListener(new SelectionAdapter()
			 {
				 @Override
				 public void widgetSelected(SelectionEvent e) 
				 {
					if (batchAdd.getSelection())
					{
						batchAddText.setEnabled(true);
						// discountCodeLabel is assigned further down, but this listener only fires
						// after the dialog area is built, so it is set by then.
						discountCodeLabel.setText("Discount Code Prefix: ");
					}
					else
					{
						batchAddText.setEnabled(false);
						discountCodeLabel.setText("Discount Code: ");
					}
					
					// Revalidates at once, because switching modes changes which limits apply to
					// the code field and whether a count is needed.
					batchCreateDiscounts = batchAdd.getSelection();
					
					validate();
				}
			 });
		 }
		 
		 discountCodeLabel = toolkit.createLabel(main,  "Discount Code: ");
		 GridDataFactory.fillDefaults().applyTo(discountCodeLabel);
		 
		 discountCode = toolkit.createText(main, null);
		 GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).span(2, 1).applyTo(discountCode);
		 discountCode.addModifyListener(modifyListener);
		 // The widget allows 15 characters, but validate rejects more than 14 after trimming, so a
		 // full 15-character entry keeps OK disabled.
		 discountCode.setTextLimit(15);
		 discountCode.addVerifyListener(new VerifyListener()
		 {
			@Override
			public void verifyText(VerifyEvent e)
			{
				// Any insertion containing a space is dropped whole, so pasting "AB CD" adds
				// nothing.
				if (e.text.contains(" "))
					e.doit = false;
				
			}
		 });
		
		 toolkit.createLabel(main, "Job Type: ");
		 
		 jobType= new IQEnumComboViewer<JobType>(main, SWT.DROP_DOWN | SWT.READ_ONLY, JobType.class);
		 toolkit.adapt(jobType.getCombo());
		 // NONE is the default and is shown as "--All--" by the label provider below.
		 jobType.setEnumSelection(JobType.NONE);
		 jobType.addSelectionChangedListener( new ISelectionChangedListener() 
		 {
			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				if (!loading)
					validate();
				
			}
		 });
		 
		 jobType.setLabelProvider(new LabelProvider()
		 {
			 public String getText(Object element) 
			 {
				if (element == JobType.NONE)
					return "--All--";
				else
					return ((JobType)element).getDescription();
			 }
		 });
		 
		 
		 // Minimum Order Amount
		 toolkit.createLabel(main, "");
		 // The empty label just before this one fills the first cell of the three-column grid so
		 // this row lines up.
		 toolkit.createLabel(main, "Minimum Order Amount: ");
		 
		 minOrderAmount = toolkit.createText(main, null);
		 GridDataFactory.swtDefaults().hint(150, SWT.DEFAULT).applyTo(minOrderAmount);
		 toolkit.createLabel(main, "Dollars");
		 minOrderAmount.addModifyListener(modifyListener);
		 minOrderAmount.addVerifyListener(numberVerifyListener);
		
		 // Discount Amount
		 toolkit.createLabel(main, "Discount: ");
		
		 discountAmount = toolkit.createText(main, null);
		 GridDataFactory.fillDefaults().applyTo(discountAmount);
		 discountAmount.addModifyListener(modifyListener);
		 discountAmount.addVerifyListener(numberVerifyListener);
		 
		 Combo discountTypeCombo = new Combo(main, SWT.DROP_DOWN | SWT.READ_ONLY);
		 GridDataFactory.swtDefaults().applyTo(discountTypeCombo);
		 toolkit.adapt(discountTypeCombo);
		 
		 // This listener skips the loading check, but validate returns early while loading, so the
		 // initial PERCENT selection does not validate early.
		 discountType= new IQEnumComboViewer<DiscountType>(discountTypeCombo, DiscountType.class);
		 discountType.setSelection(new StructuredSelection(DiscountType.PERCENT));
		 discountType.addSelectionChangedListener( new ISelectionChangedListener() 
		 {
			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				validate();
				
			}
		 });
		
		 // Expiration Date
		 expiration = toolkit.createButton(main, "Expiration Date", SWT.CHECK);
		 expiration.addSelectionListener(new SelectionAdapter()
		 {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Only toggles the date picker; the date is read in okPressed only when this box
				// is checked.
				expirationDate.setEnabled(expiration.getSelection());
			}
		 });
		
		 // expiration date
		 expirationDate = new DateTime(main, SWT.DATE | SWT.MEDIUM | SWT.DROP_DOWN | SWT.BORDER);
		 toolkit.adapt(expirationDate);
		 GridDataFactory.fillDefaults().applyTo(expirationDate);
		 toolkit.createLabel(main, "");
		 
		 singleUse = toolkit.createButton(main, "Single Use", SWT.CHECK);
		 singleUse.addSelectionListener(new SelectionAdapter()
		 {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				validate();
			}
		 });
		 
		 // These setText calls fire the modify listeners, but loading is still true, so nothing is
		 // validated yet.
		 if (discount != null)
		 {
			 jobType.setEnumSelection(discount.getJobType());
			 discountCode.setText(discount.getCode());
			 discountType.setSelection(new StructuredSelection(discount.getType()));
			 discountAmount.setText(String.valueOf(discount.getAmount()));
			 
			 minOrderAmount.setText(String.valueOf(discount.getMinAmount()));
			 
			 
			 expiration.setSelection(discount.getExpirationDate() != null);
			 
			 if (discount.getExpirationDate() != null)
				 PublisherUIUtils.setDate(expirationDate, discount.getExpirationDate());
			 
			 singleUse.setSelection(discount.isSingleUse());
		 }
		 else
		 {
			 // New discounts start with the picker disabled to match the unchecked box, a zero
			 // discount and a 1.00 minimum.
			 expirationDate.setEnabled(false);
			 discountAmount.setText("0.00");
			 minOrderAmount.setText("1.00");
		 }
		
		 loading = false;
		
		 return main;
     }
	 
	 @Override
	 protected Control createContents(Composite parent)
	 {
	     Control contents = super.createContents(parent);

	     // The OK button exists only after super.createContents, so its first state is set here; a
	     // new or unsaved (ID 0) discount starts with OK disabled until an edit runs validate.
	     if (discount == null || discount.getID() == 0)
	     {
	    	 getButton(OK).setEnabled(false);
	     }
	     else
	     {
	    	 validate();
	     }
	     
	     return contents;
    }
	 
	protected void validate()
	{
		if (loading)
			return;
		
		// Messages are overwritten rather than collected, so the last failing check wins: an empty
		// minimum first fails parseDouble, then the chain replaces that with "can not be empty".
		setErrorMessage(null);
		
		try
		{
			Double.parseDouble(minOrderAmount.getText());
		}
		catch (NumberFormatException e) 
		{
			setErrorMessage("Minimum order amount must contain a valid value.");
		}
		
		try
		{
			Double.parseDouble(discountAmount.getText());
		} 
		catch (NumberFormatException e) 
		{
			setErrorMessage("Discount amount must contain a valid value.");
		}
		
		// Verify
		if (batchCreateDiscounts && ("".equals(batchAddText.getText().trim()) || Integer.valueOf(batchAddText.getText().trim()) <= 0 || Integer.valueOf(batchAddText.getText().trim()) >= 500))
		{
			 setErrorMessage("Must enter a number greater 0 and less than 500 to batch create discount codes");
		}
		else if (!batchCreateDiscounts && "".equals(discountCode.getText().trim()))
		{
			setErrorMessage("Discount code must be specified.");
		}
		else if (!batchCreateDiscounts && discountCode.getText().trim().length() > 14)
		{
			setErrorMessage("Discount code must be less than 15 characters");
		}
		else if (batchCreateDiscounts && discountCode.getText().trim().length() > 7)
		{
			setErrorMessage("Discount code prefix must be less than 8 characters");
		}
		else if ("".equals(minOrderAmount.getText().trim()))
		{
			setErrorMessage("Minimum order amount can not be empty.");
		}
		else if ("".equals(discountAmount.getText().trim()))
		{
			setErrorMessage("Discount amount must contain a valid value.");
		}			
		else if (!batchCreateDiscounts)
		{
			List<Discount> discounts = GeneralUseDiscountCodeManager.getInstance().getDiscounts();
			
			for (Discount d : discounts)
			{
				if (d.getCode().toLowerCase().equals(discountCode.getText().trim().toLowerCase()))
				{
					if (discount == null || d.getID() != discount.getID())
					{
						setErrorMessage("Discount Code is already being used.");
						break;
					}
				}
			}
		}
		
		// Check if error
		if (getErrorMessage() != null)
		{
			getButton(OK).setEnabled(false);
			return;
		}
		
		setErrorMessage(null);
		getButton(OK).setEnabled(true);

	}
	 
    @Override
    protected void configureShell(Shell newShell) 
    {
        super.configureShell(newShell);
        newShell.setText("Discount Code");
    }
    
    @Override
    protected void okPressed()
    {
    	String code = discountCode.getText().trim();
    	// Leaving the box unchecked stores a null expiration even if a date was picked.
    	Date expire = expiration.getSelection() ? PublisherUIUtils.getDate(expirationDate) : null;
    	// These parses rely on validate having accepted both fields before OK could be enabled.
    	float minAmount = Float.parseFloat(minOrderAmount.getText().trim());
    	float discountAmt = Float.parseFloat(discountAmount.getText().trim());
    	DiscountType type = (DiscountType) ((IStructuredSelection) discountType.getSelection()).getFirstElement();
    	boolean singleUseCode = singleUse.getSelection();
    	
    	discounts = new ArrayList<Discount>();
    	
    	if (batchCreateDiscounts)
    	{
    		// Build a list of used codes
    		List<String> usedCodes = new ArrayList<String>();
    		// Existing codes are lowercased, and each generated code is added too, so a batch
    		// never repeats a code in the store or within itself.
    		List<Discount> codes = GeneralUseDiscountCodeManager.getInstance().getDiscounts();
   		
    		for (Discount d : codes)
    		{
    			usedCodes.add(d.getCode().toLowerCase());
    		}
    		
    		Integer numCodes = Integer.valueOf(batchAddText.getText());
    	
    		for (int i = 0; i < numCodes.intValue(); i++)
    		{
    			String newCode = generateDiscountCode(code);
    			
    			// Keep generating until there is a unique code
    			while (usedCodes.contains(newCode.toLowerCase()))
    			{
    				newCode = generateDiscountCode(code);
    			}
    			
    			usedCodes.add(newCode.toLowerCase());
    			
	   			// This local shadows the field, so batch mode never touches the discount passed to
	   			// the constructor.
	   			Discount discount = new Discount();
	   			discount.setJobType((JobType)jobType.getEnumSelection());
	   			discount.setCode(newCode);
	   			discount.setExpirationDate(expire);
	   			discount.setMinAmount(minAmount);
	   			discount.setAmount(discountAmt);
	   			discount.setType(type);
	   			discount.setSingleUse(singleUseCode);
	   			
	   			discounts.add(discount);
    		}
    	}
    	else
    	{
	    	// In edit mode the passed-in object is changed in place and returned as the single
	    	// list entry.
	    	if (discount == null)
	    		discount = new Discount();
	    	
	    	discount.setJobType((JobType)jobType.getEnumSelection());
	    	discount.setCode(code);
	    	discount.setExpirationDate(expire);
	    	discount.setMinAmount(minAmount);
	    	discount.setAmount(discountAmt);
	    	discount.setType(type);
	    	discount.setSingleUse(singleUseCode);
	    	
	    	discounts.add(discount);
    	}
    	
    	// Closes the dialog with the OK return code once the list is built.
    	super.okPressed();
    }
    
    /**
     * Returns one Discount for single create or edit, numCodes entries for a batch, and null if OK
     * was never pressed.
     */
    public List<Discount> getResult()
    {
    	return discounts;
    }
    
    /**
     * Appends 7 characters, each drawn from ALLOWED_CHARS with SecureRandom, to the prefix as
     * typed; prefix "SUMMER" gives 13 characters such as "SUMMER" plus seven uppercase symbols.
     */
    private String generateDiscountCode(String prefix) 
	{
		int len = 7;
		StringBuilder sb = new StringBuilder(len);
		
		for (int i=0; i < len; i++)
		    sb.append(ALLOWED_CHARS.charAt(secureRandom.nextInt(ALLOWED_CHARS.length())));
		  
		return prefix + sb.toString();
    }

}
