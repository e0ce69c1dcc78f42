/*
 * Read-only date field with a label above it and a "Cal" button to its right that opens a modal
 * calendar popup. Clicking the button, or releasing space in the text box, builds a new popup
 * below the text box. Picking a day stores it through setDateValue and closes the popup. When the
 * popup closes, a Selection event is fired on this chooser only if the stored day differs from the
 * one held when the popup opened. Focus entering the text box is re-sent as FocusIn on the
 * chooser, so callers can listen to the chooser alone.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.utils.IQUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class IQDateChooser extends Canvas {
	private Label label;
	private Text tbDate;
	private Button btnCal;
	private Date date; 
	boolean doUpdateChange;
	private Shell dialog;

	public IQDateChooser(Composite parent, int style) 
	{
		super(parent, style);		
		label = null;
		date = null;
		doUpdateChange = false;
		setBackground(parent.getBackground());
		createPartControl();
	}
	
	private void createPartControl() 
	{				
		// Two columns: the label-and-text stack on the left, the button on the right.
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		this.setLayout(gl);
		
		Composite comp = new Composite(this, SWT.NONE);
		comp.setBackground(comp.getParent().getBackground());
		gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		// A 3-pixel gap between the label and the text box.
		gl.verticalSpacing = 3;
		gl.marginLeft = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		label = new Label(comp, SWT.NONE);
		label.setBackground(label.getParent().getBackground());
		
		tbDate = new Text(comp, SWT.BORDER);
		tbDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The box is read-only, so the date changes only through the popup or setDateValue.
		tbDate.setEditable(false);
		tbDate.addListener(SWT.FocusIn, focusInListener);
		tbDate.addKeyListener(tbDateKeyListener);

		btnCal = new Button(this, SWT.NONE);
		btnCal.setText("Cal");
		GridData gd = new GridData();
		// Bottom alignment keeps the button level with the text box rather than with the label
		// above it.
		gd.verticalAlignment = SWT.BOTTOM;
		gd.horizontalAlignment = SWT.CENTER;
		btnCal.setLayoutData(gd);		
		btnCal.addListener(SWT.Selection, selectDateListener);		
	}
	
	KeyListener tbDateKeyListener = new KeyListener() 
	{
		@Override
		public void keyPressed(KeyEvent e) {}

		@Override
		public void keyReleased(KeyEvent e) 
		{
			// Space opens the calendar by running the button's selection listener directly.
			if (e.keyCode == SWT.SPACE)
				btnCal.notifyListeners(SWT.Selection, new Event());
		}		
	};
	
	Listener focusInListener = new Listener() 
	{
		@Override
		public void handleEvent(Event event) {
			// Forwards the text box's focus event so listeners on the chooser hear about it.
			notifyListeners(SWT.FocusIn, event);
		}
	};

	Listener selectDateListener = new Listener() 
	{
		@Override
		public void handleEvent(Event event) 
		{			
			doUpdateChange = false;
			// Snapshot of the date before the popup opens; the close handler compares the stored
			// date with it in whole days.
			final Date curDate = date;
			final Shell dialog = new Shell(Display.getCurrent().getActiveShell(), SWT.APPLICATION_MODAL);
			
			// The close handler runs however the popup closes, including after a pick, so a pick
			// of a different day always ends in exactly one Selection event.
			dialog.getShell().addListener(SWT.Close, new Listener() 
			{				
				@Override
				public void handleEvent(Event event) 
				{					
					// notify listeners only when a different day was chosen
					if (IQUtils.subtractDays(date, curDate) != 0)
					{
						notifyListeners(SWT.Selection, new Event());
					}
					
				}
			});
			
			GridLayout gl = new GridLayout();
			gl.horizontalSpacing = 0;
			gl.verticalSpacing = 0;
			gl.marginBottom = 0;
			gl.marginTop = 0;
			gl.marginLeft = 0;
			gl.marginRight = 0;
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			dialog.setLayout(gl);
			
			// Puts the popup's top-left corner 1 pixel right of the box and 3 pixels below its
			// bottom edge, in display coordinates. For a box 21 pixels high, that is offset (1,
			// 24) from the box's origin.
			dialog.setLocation(tbDate.toDisplay(1, 3 + tbDate.getBounds().height));			
			
			DateTime dateTime = new DateTime(dialog, SWT.CALENDAR | SWT.BORDER);			
			dateTime.setLayoutData(new GridData(GridData.FILL_BOTH));
			dateTime.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					DateTime dateTime = (DateTime) e.widget;					
					// Only year, month and day come from the widget; the hour, minute and second
					// stay those of the moment of the click. DateTime and Calendar both number
					// months from zero, so the month copies directly.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, dateTime.getYear());
					cal.set(Calendar.MONTH, dateTime.getMonth());
					cal.set(Calendar.DAY_OF_MONTH, dateTime.getDay());	
					setDateValue(cal.getTime());									
					dialog.close();					
				}

			});
			
			// Refreshes the text box with the date held when the popup opened, showing "Not Set"
			// when it is null.
			setDateValue(curDate);
			dialog.pack();
			dialog.open();			
		}
	};
	
	public Date getDateValue() 
	{
		return date;
	}
	
	public void setDateValue(Date d) 
	{
		date = d;
		// Null is allowed and shown as "Not Set" rather than as an empty field.
		if (date == null)
			tbDate.setText("Not Set");
		else 
		{
			// The month and day are zero-padded to two digits and the year is shown in full.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			tbDate.setText(formatter.format(date));
		}		
	}
	
	public void setLabelText(String labelText) 
	{
		if (label != null)
			label.setText(labelText);
	}
	
}
