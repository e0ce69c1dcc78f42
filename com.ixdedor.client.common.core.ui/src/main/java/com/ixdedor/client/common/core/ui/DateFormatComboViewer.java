/*
 * Read-only combo that offers a fixed list of date patterns, shows each one by its upper-case
 * display label, and reads and writes the selection as the pattern string.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.data.lab.support.SelectionValue;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DateFormatComboViewer extends ComboViewer {

  /**
   * Each entry pairs a stored pattern value, such as "dd/MM/yy", with the label shown to the user,
   * such as "DD/MM/YY".
   */
  public static final SelectionValue[] DATE_FORMAT_VALUES = {new SelectionValue("MM/dd/yyyy", "MM/DD/YYYY"),
      new SelectionValue("MM/dd/yy", "MM/DD/YY"), new SelectionValue("dd/MM/yyyy", "DD/MM/YYYY"),
      new SelectionValue("dd/MM/yy", "DD/MM/YY"), new SelectionValue("yyyyMMdd", "YYYYMMDD"),
      new SelectionValue("ddMMyyyy", "DDMMYYYY"), new SelectionValue("MMddyyyy", "MMDDYYYY"),
      new SelectionValue("MMddyy", "MMDDYY"), new SelectionValue("ddMMyy", "DDMMYY")};

  public DateFormatComboViewer(Composite parent) {
    super(parent, SWT.BORDER | SWT.READ_ONLY);

    setContentProvider(ArrayContentProvider.getInstance());

    setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        return ((SelectionValue) element).getDisplayLabel();
      }
    });

    setInput(DATE_FORMAT_VALUES);
  }

  /**
   * Needs an exact, case-sensitive match. An unknown or null format leaves the current selection
   * unchanged.
   */
  public void setFormat(String format) {
    for (SelectionValue v : DATE_FORMAT_VALUES) {
      if (v.getValue().equals(format)) {
        setSelection(new StructuredSelection(v));
        break;
      }
    }
  }

  /**
   * Returns null when nothing is selected.
   */
  public String getFormat() {
    SelectionValue v = (SelectionValue) ((IStructuredSelection) getSelection()).getFirstElement();
    if (v != null) {
      return v.getValue();
    }

    return null;
  }


}
