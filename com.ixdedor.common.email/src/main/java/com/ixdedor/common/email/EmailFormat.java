package com.ixdedor.common.email;

/**
 * The format of the email to send.
 * 
 */
public enum EmailFormat {
  /** Plain Text */
  TEXT(0, "text", "Plain Text", "text/plain"),
  /** HTML */
  HTML(1, "html", "HTML", "text/html");

  /** The ID of the format. */
  private int id = 0;
  /** The value of the format. */
  private String value = null;
  /** The proper display description. */
  private String description = null;
  /** The content type of the format. */
  private String contentTypeDescription = null;

  private EmailFormat(int id, String value, String description, String contentTypeDescription) {
    this.id = id;
    this.value = value;
    this.description = description;
    this.contentTypeDescription = contentTypeDescription;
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

  public String getContentTypeDescription() {
    return contentTypeDescription;
  }

  @Override
  public String toString() {
    // Returns the value, so toString() output maps back through getEmailFormatFromValue.
    return getValue();
  }

  public static EmailFormat[] getAllFormats() {
    // Returns a new array on every call, in TEXT, HTML order.
    return new EmailFormat[] { EmailFormat.TEXT, EmailFormat.HTML };
  }

  /**
   * Returns an EmailFormat enum from the lowercase value string passed in.
   * 
   * @param value The lowercase string value of the particular EmailFormat to be found.
   * @return Returns the selected EmailFormat. Plain text is returned as the default if no match is
   *         found.
   */
  public static EmailFormat getEmailFormatFromValue(String value) {

    // Null or empty input falls back to TEXT.
    if (null == value || "".equals(value)) {
      return EmailFormat.TEXT;
    }

    // The match is exact and case-sensitive against "html". Any other value, including "HTML",
    // gives TEXT.
    if (value.equals(EmailFormat.HTML.value)) {
      return EmailFormat.HTML;
    }
    else {
      return EmailFormat.TEXT;
    }
  }

}
