/*
 * Labels option items by name, showing "<Blank>" when the name is null or empty so the entry stays
 * visible.
 */
package com.ixdedor.client.publisher.ui;

import com.ixdedor.publisher.common.core.data.pricesheet.SelectionOptionItem;

import org.eclipse.jface.viewers.LabelProvider;

public class OptionItemLabelProvider extends LabelProvider
{
  @Override
  public String getText(Object element)
  {
    String label = ((SelectionOptionItem) element).getName();
    if (label == null || "".equals(label))
    {
      label = "<Blank>";
    }
    return label;
  }
}
