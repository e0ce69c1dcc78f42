package com.ixdedor.client.catalogeditor.pages;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Restrict input to valid float numbers.
 * 
 */
public class FloatVerifyListener implements VerifyListener {

  /** The text field to verify */
  private Text text;
  
  /** Does this support negative numbers? */
  private boolean supportsNegative = false;
  
  /**
   * Create a verify listener for a float field
   * @param text the text field to verify
   */
  public FloatVerifyListener(final Text text) {
    this.text = text;
  }
  
  /**
   * Create a verify listener for a float field
   * @param text the text field to verify
   * @param supportsNegative does this support negative numbers?
   */
  public FloatVerifyListener(final Text text, final boolean supportsNegative) {
    this(text);
    
    this.supportsNegative = supportsNegative;
  }
  
  @Override
  public void verifyText(final VerifyEvent e) {
    // Get old text and create new text
    String oldS = text.getText();
    // Builds the text as it would read after the edit, e.g. old "12" with "." inserted at 2 gives
    // "12.".
    String newS = oldS.substring(0, e.start) + e.text + oldS.substring(e.end);
    
    // A lone "-" does not parse as a float, but must be let through so a negative number can be
    // typed.
    if(supportsNegative && newS.length() == 1 && newS.equals("-")) {
      e.doit = true;
      return;
    }
    
    // Clearing the field is allowed, since doit stays true.
    if (newS == null || newS.equals("")) {
      // Ignore nulls and empty strings
      return;
    }
    
    try {
      // Float.valueOf also accepts forms such as "1e3", "NaN" or a trailing "f", so those pass
      // too.
      Float.valueOf(newS);
    } catch (Exception exc) {
      e.doit = false; // invalid float
    }
  }
  
}
