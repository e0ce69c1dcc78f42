package com.ixdedor.client.publisher.ui;

import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Elements are file path strings. Paths with no file on disk are drawn in italic gray.
 */
public class ImageTableLabelProvider extends LabelProvider implements
    ITableLabelProvider, ITableFontProvider, ITableColorProvider
{

  private Font italicFont;

  @Override
  public void dispose()
  {
    if (italicFont != null)
    {
      italicFont.dispose();
      italicFont = null;
    }
    super.dispose();
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex)
  {
    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex)
  {
    String filePath = (String) element;
    return IQUtils.getFileName(filePath);
  }

  @Override
  public Font getFont(Object element, int columnIndex)
  {
    File f = new File((String) element);
    if (!f.exists())
    {
      // Display in Italic if the image doesn't exist
      Display display = Display.getCurrent();
      // The italic font copies the name and height from the system font's first FontData. It is
      // created once and reused until the provider is disposed.
      if (italicFont == null)
      {
        int height = display.getSystemFont().getFontData()[0].getHeight();
        String name = display.getSystemFont().getFontData()[0].getName();
        italicFont = new Font(display, name, height, SWT.ITALIC);
      }
      return italicFont;
    }

    return null;
  }

  @Override
  public Color getBackground(Object element, int columnIndex)
  {
    return null;
  }

  @Override
  public Color getForeground(Object element, int columnIndex)
  {
    File f = new File((String) element);
    if (!f.exists())
    {
      // Display in Gray if the image doesn't exist
      return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
    }

    return null;
  }
}
