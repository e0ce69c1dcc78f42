/*
 * Turns a SubjectDataInputSource into SAX events describing one event element. The studio name and
 * phone come from the current customer, then the gallery title, then one subject element per
 * subject. The events go to the handler inherited from AbstractObjectReader. parse must be given a
 * SubjectDataInputSource, or the cast at its start fails. When the duplicate flag is set, each
 * subject is written twice in a row.
 */
package com.ixdedor.client.publisher.subject.pdf;

import com.ixdedor.client.publisher.utils.UrlProvider;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.data.customer.Customer;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.io.AbstractObjectReader;

import java.io.IOException;
import java.text.MessageFormat;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the subject data and current gallery information from a
 * SubjectDataInputSource.  Used to create subject data export in xml format.
 * 
 *
 */
public class SubjectDataReader extends AbstractObjectReader {

  private boolean duplicate = false;

  public SubjectDataReader(boolean duplicate) {
    super();
    this.duplicate = duplicate;
  }

  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    SubjectDataInputSource source = (SubjectDataInputSource) input;

    handler.startDocument();
    handler.startElement("event");
    Customer customer = CustomerManager.getInstance().getCustomer(false);
    handler.element("studio", customer.getCompany());
    handler.element("phone", customer.getPhone());
    handler.element("title", source.getGalleryTitle());
    
    for (Subject data : source.getSubjects()) {
      addSubjectData(data);
      // With duplicate true, subjects A, B, C yield six subject elements in the order A, A, B, B,
      // C, C.
      if (this.duplicate) {
        addSubjectData(data);
      }
    }
    handler.endElement("event");
    handler.endDocument();
  }

  private void addSubjectData(Subject data) throws SAXException {
    handler.startElement("subject");
    handler.element("firstName", data.getFirstName());
    handler.element("lastName", data.getLastName());
    handler.element("code", data.getCode());
    // The subject ID fills the index-0 placeholder of the
    // UrlProvider.URL_VANDO_FOR_GALLERY_SUBJECT pattern.
    handler.element("eventurl", MessageFormat.format(UrlProvider.URL_VANDO_FOR_GALLERY_SUBJECT, Integer.valueOf(data.getID())));

    handler.endElement("subject");
  }
}
