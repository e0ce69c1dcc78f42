/*
 * Checked exception whose cause is the failure that stopped an email from being sent.
 */
package com.ixdedor.common.email;

/**
 * Thrown when an email cannot be sent; wraps the mail or encoding failure.
 */
public class EmailException extends Exception {
  private static final long serialVersionUID = 1L;

  public EmailException(Exception cause) {
    super(cause);
  }
}
