package com.ixdedor.common.email;

/**
 * The SmtpConnectionSecurity to use for the client/server connection.
 * 
 */
public enum SmtpConnectionSecurity {

  /** None */
  NONE(0, "none", "None", "25"),
  /** SSL/TLS */
  SSL(1, "ssl-tls", "SSL / TLS", "465"),
  /** STARTTLS */
  STARTTLS(2, "start-tls", "STARTTLS", "587");

  /** The ID of the security. */
  private int id = 0;
  /** The value of the security. */
  private String value = null;
  /** The proper display description. */
  private String description = null;
  /** The default port. */
  private String defaultPort = null;

  private SmtpConnectionSecurity(int id, String value, String description, String defaultPort) {
    this.id = id;
    this.value = value;
    this.description = description;
    this.defaultPort = defaultPort;
  }

  public int getId() {
    return id;
  }

  public String getValue() {
    return value;
  }

  public String getDescription() {
    return description;
  }

  /**
   * The default port is a string, e.g. "587" for STARTTLS, while EmailClient takes an int port.
   */
  public String getDefaultPort() {
    return defaultPort;
  }

  @Override
  public String toString() {
    // Returns the value, so toString() output maps back through getConnectionSecuirtyFromValue.
    return getValue();
  }

  public static SmtpConnectionSecurity[] getAllFormats() {
    // Returns a new array on every call, in NONE, SSL, STARTTLS order.
    return new SmtpConnectionSecurity[] { SmtpConnectionSecurity.NONE, SmtpConnectionSecurity.SSL,
        SmtpConnectionSecurity.STARTTLS };
  }

  /**
   * Returns an SmtpConnectionSecurity enum from the lowercase value string passed in.
   * 
   * @param value The lowercase string value of the particular SmtpConnectionSecurity to be found.
   * @return Returns the selected SmtpConnectionSecurity. None is returned as the default if no
   *         match is found.
   */
  public static SmtpConnectionSecurity getConnectionSecuirtyFromValue(String value) {

    // Null or empty input falls back to NONE.
    if (null == value || "".equals(value)) {
      return SmtpConnectionSecurity.NONE;
    }

    // The match is exact and case-sensitive against "ssl-tls" and "start-tls". Unknown values give
    // NONE, so EmailClient applies no encryption settings.
    if (value.equals(SmtpConnectionSecurity.SSL.value)) {
      return SmtpConnectionSecurity.SSL;
    }
    else if (value.equals(SmtpConnectionSecurity.STARTTLS.value)) {
      return SmtpConnectionSecurity.STARTTLS;
    }
    else {
      return SmtpConnectionSecurity.NONE;
    }
  }

}
