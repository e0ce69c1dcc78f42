package com.ixdedor.client.publisher.prefs;

import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.customer.CustomerData;
import com.ixdedor.common.core.data.customer.support.PhotographerType;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Provides Convenient methods for working with the Photographer Type, Job Types and About My Studio
 * sections of a customer settings page.
 */
public class MyStudioPart {
	
	private CustomerSettingContainer container;

	private Button fulltime;
	private Button parttime;
	private Button portrait;
	private Button wedding;
	private Button underclassFall;
	private Button underclassSpring;
	private Button senior;
	private Button sports;
	private Button events;
	
	private Text aboutMyStudio;
	
	/** The customer as it stands in the UI so far, update from the UI and return for saving. */
	private Customer customer;
	/**
	 * Set by any radio or check selection and by any text edit. updateContents also sets it when
	 * it fills in the about text, because Text.setText fires the modify listener.
	 * Button.setSelection fires no selection event.
	 */
	private boolean hasChanged;
	/**
	 * Constructor.
	 * 
	 * @param container	the container to which this part belongs.
	 * @param parent	the parent composite.
	 */
	public MyStudioPart(CustomerSettingContainer container, Composite parent) {
		// createUI runs before container is assigned; nothing in createUI reads container.
		createUI(parent);
		this.container = container;
	}
	
	private void createUI(Composite main) {
		// Lays out the given parent itself in two columns, so the job-type check boxes flow two
		// per row.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(main);				
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(main);				
		SelectionAdapter hasChangedAdapter= new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				hasChanged = true;
			}		
		};
		
		Label l = new Label(main, SWT.NONE);
		l.setText("Photographer Type");
		GridDataFactory.fillDefaults().span(2,1).applyTo(l);
		
		Composite radios = new Composite(main, SWT.NONE);
		GridDataFactory.fillDefaults().span(2,1).indent(20,-1).applyTo(radios);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(radios);

		fulltime = new Button(radios, SWT.RADIO);
		fulltime.setText("Full-Time");
		fulltime.addSelectionListener(hasChangedAdapter);		
		
		parttime = new Button(radios, SWT.RADIO);
		parttime.setText("Part-Time");
		parttime.addSelectionListener(hasChangedAdapter);

		GridDataFactory.fillDefaults().indent(20,-1).applyTo(parttime);
		
		l = new Label(main, SWT.NONE);
		l.setText("My Job Types  (select all that apply)");
		GridDataFactory.fillDefaults().indent(-1,10).span(2,1).applyTo(l);
		
		portrait = new Button(main, SWT.CHECK);
		portrait.setText("Portrait");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(portrait);
		portrait.addSelectionListener(hasChangedAdapter);

		wedding = new Button(main, SWT.CHECK);
		wedding.setText("Wedding");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(wedding);
		wedding.addSelectionListener(hasChangedAdapter);

		underclassFall = new Button(main, SWT.CHECK);
		underclassFall.setText("Underclass Fall");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(underclassFall);
		underclassFall.addSelectionListener(hasChangedAdapter);

		underclassSpring= new Button(main, SWT.CHECK);
		underclassSpring.setText("Underclass Spring");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(underclassSpring);
		underclassSpring.addSelectionListener(hasChangedAdapter);

		senior = new Button(main, SWT.CHECK);
		senior.setText("Senior");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(senior);
		senior.addSelectionListener(hasChangedAdapter);

		sports = new Button(main, SWT.CHECK);
		sports.setText("Sport");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(sports);
		sports.addSelectionListener(hasChangedAdapter);

		events = new Button(main, SWT.CHECK);
		events.setText("Event");
		GridDataFactory.fillDefaults().indent(20,-1).applyTo(events);
		events.addSelectionListener(hasChangedAdapter);

		l = new Label(main, SWT.NONE);
		l.setText("About My Studio");
		GridDataFactory.fillDefaults().span(2,1).indent(-1,10).applyTo(l);
		
		aboutMyStudio = new Text(main, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(-1,100).span(2,1).applyTo(aboutMyStudio);
		
		aboutMyStudio.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				hasChanged = true;
			}
		});
	}
	
	/**
	 * Always valid.
	 */
	public boolean validate(){
		 return true;
	}
	
	public void updateContents(Customer customer)	{
		this.customer = customer;
		// With a null customer or null data, the widgets keep their previous values, but the
		// customer reference is still replaced.
		if(customer != null && customer.getCustomerData()!=null) {
			CustomerData data = customer.getCustomerData();
			parttime.setSelection(data.isPartTime());
			// After loading, exactly one radio is selected: full-time unless the data says
			// part-time.
			fulltime.setSelection(!data.isPartTime());
				
			portrait.setSelection(data.isPortrait());
			wedding.setSelection(data.isWedding());
			underclassFall.setSelection(data.isUnderclassFall());
			underclassSpring.setSelection(data.isUnderclassSpring());
			senior.setSelection(data.isSenior());
			sports.setSelection(data.isSports());
			events.setSelection(data.isEvents());
	
			// do not setText("") for this field
			String t = data.getAboutMyStudio();
			// A null text leaves whatever the field already shows.
			if(t != null)
				aboutMyStudio.setText(t);
		}
	}
	
	/**
	 * Returns the values in the UI as a Customer.
	 * 
	 * @return	the UI values.
	 */
	public Customer getUpdatedCustomer() {
		// Creates the Customer and CustomerData when absent, so the result is never null and
		// always carries data.
		if(customer == null)
			customer= new Customer();
		if(customer.getCustomerData() == null)
			customer.setCustomerData(new CustomerData());
		CustomerData data = customer.getCustomerData();
		// Writes into the same Customer object given to updateContents, so the listener's shared
		// customer sees the changes.
		String t = aboutMyStudio.getText();
		
		// When neither radio is selected, full-time is stored.
		data.setPhotographerType(parttime.getSelection() ?
								 PhotographerType.PARTTIME : PhotographerType.FULLTIME);
		// Empty text is stored as null. updateContents skips null, so loading such data never
		// clears the field.
		data.setAboutMyStudio(!t.equals("") ? t : null);
		data.setPortrait(portrait.getSelection());
		data.setWedding(wedding.getSelection());
		data.setUnderclassFall(underclassFall.getSelection());
		data.setUnderclassSpring(underclassSpring.getSelection());
		data.setSenior(senior.getSelection());
		data.setSports(sports.getSelection());
		data.setEvents(events.getSelection());
		
		return customer;
	}
	
	/**
	 * Status if the UI values are different from what is in the existing Customer.
	 * 
	 * @return	{@code true} if the UI value are different than what is in the existing Customer.
	 */
	public boolean hasChanged() {
		// This is a flag set on edit, not a comparison with stored values, so reverting an edit
		// still reports a change.
		return hasChanged;
	}
	
	/**
	 * Set whether UI values are different from what in the existing Customer.
	 * Set to {@code false} after a save, or update of the contained Customer.
	 * 
	 * @param hasChanged	if {@code true} the UI values are different from what is in the
	 * 						existing Customer.
	 */
	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

}
