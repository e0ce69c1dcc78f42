/*
 * Date field built with a form toolkit: a title with a red asterisk spanning both columns, then a
 * read-only text box and a calendar-icon button. The button, or releasing space in the text box,
 * runs selectDateListener. It builds a fresh modal calendar shell through openDateDialog, records
 * the current date in prevDate, preloads the calendar with that date and opens the shell below the
 * text box. Picking a day that differs from prevDate stores it and fires Selection on this
 * composite; any pick closes the shell. The fields dateDialog and dateTime point to the most
 * recently built shell, so openDateDialog must run before they are read.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.utils.IQUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class IQDateChooserForm extends Composite
{
	private FormText textLabel;
	private Text tbDate;
	private Button btnCal;
	private Date date;
	private Date prevDate = null; 
	boolean doUpdateChange;
	private Shell dateDialog;
	DateTime dateTime;

	public IQDateChooserForm(Composite parent, int style, FormToolkit toolkit)
	{
		super(parent, style);		
		date = null;
		createPartControl(toolkit);
	}
	
	private void createPartControl(FormToolkit toolkit)
	{				
		GridLayout gl = new GridLayout(2, false);		
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 7;
		// The 10-pixel vertical gap separates the title row from the field row.
		gl.verticalSpacing = 10;		
		this.setLayout(gl);
				
		textLabel = toolkit.createFormText(this, false);		
		// The markup is parsed as tags (second argument) and URLs are left as plain text (third
		// argument).
		textLabel.setText("<form><p>Title <span color=\"red\">*</span></p></form>", true, false);
		// Binds the "red" key named in the span's color attribute to the system red.
		textLabel.setColor("red", Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		textLabel.setBackground(textLabel.getParent().getBackground());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;		
		textLabel.setLayoutData(gd);
		
		tbDate = toolkit.createText(this, null, SWT.BORDER);		
		tbDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tbDate.setEditable(false);
		tbDate.setText("Not Set");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// A 20-pixel height hint, matching the button's hint, so the field and the button line up.
		gd.heightHint = 20;
		tbDate.setLayoutData(gd);
		tbDate.addKeyListener(tbDateKeyListener);

		btnCal = toolkit.createButton(this, null, SWT.PUSH);
		// Loads the calendar icon from this plug-in's own bundle.
		btnCal.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("com.ixdedor.client.common.core.ui", "icons/calendar.gif").createImage());
		gd = new GridData();
		gd.heightHint = 20;
		btnCal.setLayoutData(gd);		
		btnCal.addListener(SWT.Selection, selectDateListener);
		
	}
	
	private void openDateDialog() 
	{
		dateDialog = new Shell(Display.getCurrent().getActiveShell(), SWT.APPLICATION_MODAL);									
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dateDialog.setLayout(gl);
		dateTime = new DateTime(dateDialog, SWT.CALENDAR | SWT.BORDER);			
		dateTime.setLayoutData(new GridData(GridData.FILL_BOTH));
		dateTime.addListener(SWT.Selection, dateTimeSelectionListener);
		dateDialog.pack();
		// The shell stays hidden until selectDateListener has set the calendar's date and placed
		// the shell.
		dateDialog.setVisible(false);
	}
	
	private KeyListener tbDateKeyListener = new KeyListener() 
	{
		@Override
		public void keyPressed(KeyEvent e) {}

		@Override
		public void keyReleased(KeyEvent e) 
		{
			if (e.keyCode == SWT.SPACE)
				btnCal.notifyListeners(SWT.Selection, new Event());
		}		
	};

	private Listener selectDateListener = new Listener() 
	{
		@Override
		public void handleEvent(Event event) 
		{	
			// The shell is rebuilt on every click, replacing the dateDialog and dateTime used by
			// the previous one.
			openDateDialog();						
			// Saved before the shell opens so the selection handler can tell whether the day
			// changed.
			prevDate = date;
			// With no date yet, the calendar keeps the date the widget started with.
			if(date != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Calendar months start at zero, as DateTime.setDate expects, so the values pass
				// straight through.
				dateTime.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			}
			// The same placement as the plain chooser: 1 pixel right of the text box and 3 pixels
			// below its bottom edge.
			dateDialog.setLocation(tbDate.toDisplay(1, 3 + tbDate.getBounds().height));
			dateDialog.setVisible(true);			
			dateDialog.open();			
		}
	};
	
	private Listener dateTimeSelectionListener = new Listener()
	{
		public void handleEvent(Event event)
		{
			DateTime dateTime = (DateTime) event.widget;					
			// Only year, month and day come from the widget; the time of day is the moment of the
			// pick.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, dateTime.getYear());
			cal.set(Calendar.MONTH, dateTime.getMonth());
			cal.set(Calendar.DAY_OF_MONTH, dateTime.getDay());	
			// The dates are compared in days, so picking the day already shown neither stores the
			// date nor notifies listeners.
			if ( IQUtils.subtractDays(cal.getTime(), prevDate) != 0 )
			{
				setDateValue(cal.getTime());
				notifyListeners(SWT.Selection, new Event());					
			}
			// Closes the shell for every pick, whether or not the date changed.
			dateDialog.close();	
		}
	};
	
	public Date getDateValue() 
	{
		return date;
	}
	
	public void setDateValue(Date d) 
	{
		date = d;
		if (date == null)
			tbDate.setText("Not Set");
		else 
		{
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			tbDate.setText(formatter.format(date));
		}		
	}	
	
	/**
	 * Lets callers replace the default title markup.
	 */
	public FormText getTextLabel() 
	{
		return textLabel;
	}
	
}
