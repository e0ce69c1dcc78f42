package com.ixdedor.client.publisher.ui;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * IQCustomLabel
 *
 * A simple label class that can be set to required. It consists of a common Label
 * object, and an asterisk it uses to notify the user that it is a required input.
 * 
 */
public class IQCustomLabel extends Composite
{
  private Label label;
  private Label asterisk;
  
  public IQCustomLabel(Composite parent, String text, FormToolkit toolkit, boolean required)
  {
    super(parent, SWT.NONE);
    // Lays the asterisk and text side by side with 1 pixel between them and no margins.
    RowLayoutFactory.swtDefaults().spacing(1).extendedMargins(0, 0, 0, 0).applyTo(this);
    
    // The asterisk is created first so it sits before the text. It is hidden rather than removed,
    // so the text keeps its position when required changes.
    asterisk = toolkit.createLabel(this, "*");
    asterisk.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
    asterisk.setVisible(required);
    if (!"".equals(text))
      label = toolkit.createLabel(this, text);
    else
      label = toolkit.createLabel(this, "");

    toolkit.adapt(this); 
  }
  
  public IQCustomLabel(Composite parent, FormToolkit toolkit)
  {
    this(parent, "", toolkit, false);
  }
  
  public void setText(String text)
  {
    label.setText(text);
  }
  
  public Label getLabel()
  {
    return label;
  }
  
  public void setRequired(boolean required)
  {
    // Redraw is suspended around the toggle to avoid flicker.
    this.setRedraw(false);
    asterisk.setVisible(required);
    this.setRedraw(true);
  }
}
