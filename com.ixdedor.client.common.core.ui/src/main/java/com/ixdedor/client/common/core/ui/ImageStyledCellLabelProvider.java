/*
 * Renders viewer cells whose elements are file path strings. Each cell shows the file name from
 * IQUtils. The text is black when the path exists on the local disk and red when it does not.
 */
package com.ixdedor.client.common.core.ui;

import com.ixdedor.common.core.utils.IQUtils;

import java.io.File;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class ImageStyledCellLabelProvider extends StyledCellLabelProvider {
	   @Override
	   public void update(ViewerCell cell) {
		   String filePath = (String) cell.getElement();
		   int index= cell.getColumnIndex();
	      String columnText= getColumnText(filePath, index);
	      cell.setText(columnText);
	      File file = new File(filePath);
	      // Checks the file system again on every cell update.
	      if(file.exists()){
	      cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
	      } else {
	    	  cell.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
	      }

	      // Called last, so the text and colour set above are what the styled provider paints.
	      super.update(cell);
	   }
	   
	   /**
	    * The column index is ignored, so every column shows the same file name.
	    */
	   private String getColumnText(Object element, int columnIndex) {
			String filePath = (String) element;
			return IQUtils.getFileName(filePath);
		}
	   
}
