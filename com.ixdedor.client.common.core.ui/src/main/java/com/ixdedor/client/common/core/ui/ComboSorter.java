package com.ixdedor.client.common.core.ui;

import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * Orders Map.Entry<Integer, String> elements either by integer key or by string value. A null key
 * or value throws NullPointerException.
 */
public class ComboSorter extends ViewerSorter {
  // the active sorting direction
  private int dir = SWT.DOWN;

  // boolean to keep track of keyed versus non keyed sorting
  private boolean sortOnKey = false;
  
  public ComboSorter(int dir, boolean sortOnKey) {
    this.dir = dir;
    this.sortOnKey = sortOnKey;
    setSortingDir(dir);
  }
  
  public int compare(Viewer viewer, Object e1, Object e2) {
    int returnVal = 0;
    
    if (sortOnKey) {
      @SuppressWarnings("unchecked")
      Integer val1 = ((Map.Entry<Integer, String>) e1).getKey();
      @SuppressWarnings("unchecked")
      Integer val2 = ((Map.Entry<Integer, String>) e2).getKey();
      
      returnVal = val1.compareTo(val2);
    } else {
      // get value of e1
      @SuppressWarnings("unchecked")
      String val1 = ((Map.Entry<Integer, String>) e1).getValue();
      
      // get the value of e2
      @SuppressWarnings("unchecked")
      String val2 = ((Map.Entry<Integer, String>) e2).getValue();
      
      // 0 if equal, negative if e1 sorts first alphabetically, positive if e2 does
      returnVal = val1.compareTo(val2);
    }
    // SWT.DOWN, the default direction, reverses the natural order. Any other
    // value keeps ascending order.
    if (dir == SWT.DOWN) {
      return 0 - returnVal;
    } else {
      return returnVal;
    }
  }

  public void setSortingDir(int dir) {
    this.dir = dir;
  }

}
