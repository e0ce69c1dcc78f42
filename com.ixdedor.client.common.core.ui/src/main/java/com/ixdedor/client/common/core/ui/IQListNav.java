/*
 * A row of four buttons (add, remove, move up, move down) that turns a click on any of them into
 * one Selection event on this control, with the event's data set to ADD, REMOVE, MOVEUP or
 * MOVEDOWN. Callers add a single Selection listener here and switch on event.data.
 * setButtonToolTip uses the same constants to pick the button whose tooltip it replaces.
 */
package com.ixdedor.client.common.core.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class IQListNav extends Canvas
{
	/**
	 * Action codes stored in event.data as boxed Integers and accepted by setButtonToolTip.
	 */
	public static final int ADD = 1;
	public static final int REMOVE = 2;
	public static final int MOVEUP = 3;
	public static final int MOVEDOWN = 4;

	Button btnAdd;
	Button btnRemove;
	Button btnMoveUp;
	Button btnMoveDown;

	public IQListNav(Composite parent, int style)
	{
		super(parent, style);
		setBackground(parent.getBackground());
		createPartControl();
		// Sizes the control to fit the four buttons once they exist.
		pack();
	}

	private void createPartControl()
	{
		RowLayout rl = new RowLayout();
		rl.marginTop = 0;
		rl.marginBottom = 0;
		rl.marginLeft = 0;
		rl.marginRight = 0;
		rl.marginHeight = 0;
		rl.marginWidth = 0;
		// Zero margins and spacing, so the buttons sit edge to edge.
		rl.spacing = 0;
		setLayout(rl);

		btnAdd = new Button(this, SWT.NONE);
		btnAdd.setText("+");
		btnAdd.setToolTipText("Add");
		btnAdd.addListener(SWT.Selection, btnNavSelectedListener);

		btnRemove = new Button(this, SWT.NONE);
		btnRemove.setText("-");
		btnRemove.setToolTipText("Remove");
		btnRemove.addListener(SWT.Selection, btnNavSelectedListener);

		btnMoveUp = new Button(this, SWT.NONE);
		btnMoveUp.setText("^");
		btnMoveUp.setToolTipText("Move Up");
		btnMoveUp.addListener(SWT.Selection, btnNavSelectedListener);

		btnMoveDown = new Button(this, SWT.NONE);
		btnMoveDown.setText("$");
		btnMoveDown.setToolTipText("Move Down");
		btnMoveDown.addListener(SWT.Selection, btnNavSelectedListener);
	}

	public void setButtonToolTip(int IQNavType, String toolTipText)
	{
		// An unknown code matches no case and changes nothing.
		switch (IQNavType) {
			case ADD:
				btnAdd.setToolTipText(toolTipText);
				break;
			case REMOVE:
				btnRemove.setToolTipText(toolTipText);
				break;
			case MOVEUP:
				btnMoveUp.setToolTipText(toolTipText);
				break;
			case MOVEDOWN:
				btnMoveDown.setToolTipText(toolTipText);
				break;
		}
	}

	Listener btnNavSelectedListener = new Listener()
	{
		@Override
		public void handleEvent(Event event)
		{
			// A new event is sent instead of the button's own; notifyListeners fills in this
			// control as its widget, so listeners see the control rather than the individual
			// button.
			Event e = new Event();
			if (event.widget == btnAdd) {
				// The int is autoboxed, so listeners read event.data as an Integer.
				e.data = ADD;
			} else if (event.widget == btnRemove) {
				e.data = REMOVE;
			} else if (event.widget == btnMoveUp) {
				e.data = MOVEUP;
			} else if (event.widget == btnMoveDown) {
				e.data = MOVEDOWN;
			} else {
				// Events from any other widget are dropped without notifying anyone.
				return;
			}
			notifyListeners(SWT.Selection, e);
		}
	};

}
