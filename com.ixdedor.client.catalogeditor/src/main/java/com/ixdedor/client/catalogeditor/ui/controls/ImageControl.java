/*
 * Shows an image attribute in a DisplayImageControl and keeps its value as a URI. A path picked in
 * the widget is turned into a file URI, stored and passed to the listener. setValue stores the URI
 * and gives the widget either a local path or the URI string.
 */
package com.ixdedor.client.catalogeditor.ui.controls;

import com.ixdedor.client.common.core.ui.DisplayImageControl;
import com.ixdedor.client.common.core.ui.util.UIUtils;
import com.ixdedor.common.core.data.constants.impl.AbstractLabAttribute;

import java.io.File;
import java.net.URI;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ImageControl extends AttributeControl<URI>
{
	private DisplayImageControl control;
	private URI value;

	public ImageControl(FormToolkit toolkit, AbstractLabAttribute attribute)
	{
		super(toolkit, attribute);
	}

	@Override
	protected Control createControl(Composite parent)
	{
		control = new DisplayImageControl(parent, 130, false, false);
		control.setImageChangeListener(new DisplayImageControl.ImageChangeListener(){
			public void handleImageChange(String newImagePath)
			{
				// The picked path is stored only when a listener is registered, so without one
				// getValue keeps returning the earlier value.
				if (listener != null)
				{
					File f = new File(newImagePath);				
					value = f.toURI();
					listener.valueChanged(getAttribute(), value);
				}
			}
		});
		UIUtils.adaptToToolkit(toolkit, control);
		return control;
	}

	@Override
	public void setValue(URI value)
	{
		this.value = value;
		if (value == null || "".equals(value.toString()))
		{
			control.setImage((String)null);
		}
		else
		{
			// A scheme containing "file", as in file:/tmp/a.png, is turned into an absolute path,
			// and any other URI is passed on as its full string.
			if (value.getScheme() != null && value.getScheme().contains("file"))
			{
				File f = new File(value);
				control.setImage(f.getAbsolutePath());
			}
			else
				control.setImage(value.toString());
		}
	}

	@Override
	public URI getValue()
	{
		return value;
	}

}
