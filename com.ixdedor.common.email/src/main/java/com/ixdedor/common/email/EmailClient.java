package com.ixdedor.common.email;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Provides a utility for working with SMTP based Email.
 * 
 */
public class EmailClient {

  private static final boolean DEBUG_MODE = false;

  private Session session = null;

  /** The format of the email. */
  private EmailFormat format = null;
  /** The name of the email sender. */
  private String fromName = null;
  /** The email address of the email sender. */
  private String fromEmail = null;
  /** The email address to reply to. */
  private String replyTo = null;

  protected EmailClient(EmailFormat format, String fromName, String fromEmail, String replyTo,
      String host, int port, SmtpConnectionSecurity security, boolean requiresAuth, final String user,
      final String pass) {

    Properties properties = new Properties();

    properties.put("mail.transport.protocol", "smtp");
    properties.put("mail.smtp.host", host);
    // JavaMail reads its properties as strings, so the port is stored as text, e.g. 587 becomes
    // "587".
    properties.put("mail.smtp.port", Integer.toString(port));

    if (security == SmtpConnectionSecurity.SSL) {
      // With SSL the socket is TLS from the first byte. STARTTLS instead opens a plain connection
      // and upgrades it.
      properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
    }

    if (security == SmtpConnectionSecurity.STARTTLS) {
      properties.put("mail.smtp.starttls.enable", "true");
      properties.put("mail.smtp.starttls.required", "true");
    }

    /* Set the username. */
    if (requiresAuth) {
      // The user is only recorded when authentication is on; otherwise user and pass are never
      // read.
      properties.put("mail.smtp.user", user);
    }

    // Always set, so "false" is written explicitly when no authentication is required.
    properties.put("mail.smtp.auth", Boolean.toString(requiresAuth));

    if (requiresAuth) {
      Authenticator authenticator = new Authenticator() {
        @Override
        public PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(user, pass);
        }
      };

      // Session.getInstance builds a new session from these properties; the authenticator supplies
      // the user and password when the server asks for them.
      session = Session.getInstance(properties, authenticator);
    }
    else {
      session = Session.getInstance(properties);
    }

    session.setDebug(DEBUG_MODE);

    /* Set the email format. */
    this.format = format;

    /* Set the from name. */
    this.fromName = fromName;

    /* Set the from email. */
    this.fromEmail = fromEmail;

    /* Set the replyTo. */
    this.replyTo = replyTo;
  }

  /** Static "constructor" to provide a builder flavor. */
  public static EmailClient createNew(EmailFormat format, String fromName, String fromEmail,
      String replyTo, String host, int port, SmtpConnectionSecurity security, boolean requiresAuth,
      final String user, final String pass) {
    return new EmailClient(format, fromName, fromEmail, replyTo, host, port, security,
        requiresAuth, user, pass);
  }

  /**
   * Sends an email.
   * 
   * @param recipient The email address of the recipient.
   * @param subject The subject line of the email.
   * @param message The email message.
   * @throws EmailException Unable to send email
   */
  public void sendEmail(String recipient, String subject, String message) throws EmailException {
    // A single recipient goes in TO with no CC.
    sendEmail(new String[] { recipient }, null, subject, message, false);
  }

  /**
   * Sends an email.
   * 
   * @param recipient The email address of the recipient.
   * @param recipientCC The email address of the CC recipient.
   * @param subject The subject line of the email.
   * @param message The email message.
   * @throws EmailException Unable to send email
   */
  public void sendEmail(String recipient, String recipientCC, String subject, String message)
      throws EmailException {
    // A null CC stays null, so the CC header is skipped instead of holding a null address.
    sendEmail(new String[] { recipient }, recipientCC == null ? null : new String[] { recipientCC },
        subject, message);
  }

  /**
   * Sends an email.
   * 
   * @param recipients An array of email addresses for the recipients.
   * @param subject The subject line of the email.
   * @param message The email message.
   * @param bccAll Whether the recipients are sent as BCC instead of TO.
   * @throws EmailException Unable to send email
   */
  public void sendEmail(String[] recipients, String subject, String message, boolean bccAll) throws EmailException {
    sendEmail(recipients, null, subject, message, bccAll);
  }

  /**
   * Sends an email.
   * 
   * @param recipients An array of email addresses for the recipients.
   * @param recipientsCC An array of email addresses for the CC recipients.
   * @param subject The subject line of the email.
   * @param message The email message.
   * @throws EmailException Unable to send email
   */
  private void sendEmail(String[] recipients, String[] recipientsCC, String subject, String message)
      throws EmailException {
    sendEmail(recipients, recipientsCC, subject, message, false);
  }

  /**
   * Sends an email.
   * 
   * @param recipients An array of email addresses for the recipients.
   * @param recipientsCC An array of email addresses for the CC recipients.
   * @param subject The subject line of the email.
   * @param message The email message.
   * @param bccAll Whether the recipients are sent as BCC instead of TO.
   * @throws EmailException Unable to send email
   */
  private void sendEmail(String[] recipients, String[] recipientsCC, String subject, String message, boolean bccAll)
      throws EmailException {
    try {
      // Each send builds a fresh message on the session shared by this client.
      MimeMessage msg = new MimeMessage(session);

      /* Set the from. */
      InternetAddress addressFrom = new InternetAddress(fromEmail, fromName);
      msg.setFrom(addressFrom);

      if (replyTo != null) {
        // The reply-to address reuses the sender's display name.
        msg.setReplyTo(new Address[] { new InternetAddress(replyTo, fromName) });
      }

      /* Set the recipients. */
      InternetAddress[] addressTo = new InternetAddress[recipients.length];

      // Recipients must be non-null. Each address is parsed here, and a malformed one aborts the
      // whole send.
      for (int i = 0; i < recipients.length; i++) {
        addressTo[i] = new InternetAddress(recipients[i]);
      }

      // With bccAll, the main recipients are all sent as BCC, so none of them sees the others'
      // addresses.
      msg.setRecipients(bccAll ? Message.RecipientType.BCC : Message.RecipientType.TO, addressTo);

      /* Set the CC recipients. */
      if (recipientsCC != null && recipientsCC.length > 0) {
        InternetAddress[] addressCC = new InternetAddress[recipientsCC.length];

        for (int i = 0; i < recipientsCC.length; i++) {
          addressCC[i] = new InternetAddress(recipientsCC[i]);
        }

        msg.setRecipients(Message.RecipientType.CC, addressCC);
      }

      /* Set the subject. */
      msg.setSubject(subject);

      /* Set the content. */
      msg.setContent(message, format.getContentTypeDescription());

      /* Send the message. */
      Transport.send(msg);

    }
    catch (MessagingException ex) {
      // Both failure types are wrapped in EmailException, so callers only handle one exception.
      throw new EmailException(ex);
    }
    catch (UnsupportedEncodingException ex) {
      // Thrown when the display name passed to InternetAddress cannot be encoded.
      throw new EmailException(ex);
    }
  }

}
