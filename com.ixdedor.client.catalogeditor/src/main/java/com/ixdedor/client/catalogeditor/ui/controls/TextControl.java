/*
 * Edits a string attribute in either a single-line field or a scrolling multi-line field, chosen
 * once at construction. Each user edit sends the whole current text to the listener, while
 * setValue writes text without reporting it.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TextControl extends AttributeControl<String>
{
	private Text text;
	private boolean multiLine;
	private boolean editing = false;	// suppresses listener notification while the value is set programmatically
	
	public TextControl(FormToolkit toolkit, AbstractLabAttribute attribute, boolean multiline)
	{
		super(toolkit, attribute);
		multiLine = multiline;
	}

	@Override
	protected Control createControl(Composite parent)
	{
		if (multiLine)
		{
			text = toolkit.createText(parent, "", SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
			// A width hint of -1 keeps the default width, while the multi-line field asks for 100
			// pixels of height.
			GridDataFactory.fillDefaults().grab(true, false).hint(-1,100).applyTo(text);
		}
		else
		{
			text = toolkit.createText(parent, "", SWT.SINGLE);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
		}
		if (text != null)
		{
			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e)
				{
					if (listener != null && !editing)
						listener.valueChanged(getAttribute(), text.getText());
				}
			});
		}
		return text;
	}

	@Override
	public void setValue(String value)
	{
		// setText fires the modify listener synchronously, so the flag is raised before it and
		// cleared after it to keep a value set from code from being reported as a user edit.
		editing = true;
		text.setText(value);		
		editing = false;
	}

	@Override
	public String getValue()
	{
		return text.getText();
	}

}
