/*
 * Shows a colour attribute as a swatch label beside a "Color..." button, and exchanges the colour
 * as a lowercase #rrggbb string. The button opens a ColorDialog seeded with the swatch colour, and
 * on confirmation the held SWT Color is replaced and its hex string is sent to the listener.
 * setValue parses a string into the same swatch, and getValue formats the held Color back into
 * hex.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ColorControl extends AttributeControl<String>
{
	private Color color;
	private Label colorLabel;

	public ColorControl(FormToolkit toolkit, AbstractLabAttribute attribute)
	{
		super(toolkit, attribute);
	}

	@Override
	protected Control createControl(Composite parent)
	{
		final Composite colorComp = toolkit.createComposite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(colorComp);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(colorComp);
		// Starts as black so that color is set before any setValue, and this control disposes it
		// whenever it swaps in a new one.
		color = new Color(colorComp.getDisplay(), new RGB(0,0,0));

		colorLabel = toolkit.createLabel(colorComp, "");
		colorLabel.setText("");
		colorLabel.setBackground(color);
		GridDataFactory.fillDefaults().hint(50, -1).applyTo(colorLabel);

		Button button = toolkit.createButton(colorComp, "", SWT.FLAT);
		button.setText("Color...");
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				ColorDialog dlg = new ColorDialog(colorLabel.getShell());
		        dlg.setRGB(colorLabel.getBackground().getRGB());
		        dlg.setText("Choose a Color");

		        RGB rgb = dlg.open();
		        // A cancelled dialog returns null, which leaves the swatch unchanged and notifies
		        // nobody.
		        if (rgb != null)
		        {
		          color.dispose();
		          color = new Color(colorLabel.getDisplay(), rgb);
		          colorLabel.setBackground(color);
		          if (listener != null)
		        	  listener.valueChanged(getAttribute(), convertRGBToHex(rgb));
		        }
			}
		});
		
		return colorComp;
	}

	private String convertRGBToHex(RGB rgb)
	{
		// Each channel becomes two lowercase hex digits, for example RGB(255,128,0) gives
		// "#ff8000".
		String toReturn = String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue);
		return toReturn;
	}
	
	@Override
	public void setValue(String value)
	{
		if (value == null || "".equals(value))
		{
			if (!color.isDisposed())
				color.dispose();
			
			color = new Color(colorLabel.getDisplay(), 0, 0, 0);
			colorLabel.setBackground(color);
		}
		else
		{
			if (!color.isDisposed())
				color.dispose();
				
			try
			{
				// Color.decode accepts forms such as "#ff8000" or "0xFF8000", giving red 255,
				// green 128 and blue 0, and text it cannot parse falls through to black below.
				java.awt.Color decode = java.awt.Color.decode(value);
				color = new Color(colorLabel.getDisplay(), new RGB(decode.getRed(), decode.getGreen(), decode.getBlue()));
			}
			catch (NumberFormatException e)
			{
				color = new Color(colorLabel.getDisplay(), 0, 0, 0);
			}
			colorLabel.setBackground(color);
		}
	}

	@Override
	public String getValue()
	{
		// Reads the held Color rather than any stored string, so a value that failed to parse
		// reads back as "#000000".
		RGB rgb = color.getRGB();
		return convertRGBToHex(rgb);
	}

}
