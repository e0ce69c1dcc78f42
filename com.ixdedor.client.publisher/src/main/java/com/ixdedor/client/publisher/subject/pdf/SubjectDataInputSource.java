/*
 * Carries a subject list, an event title and a gallery ID as a SAX InputSource.
 * SubjectDataReader.parse casts its input back to this type and reads the values through the
 * getters.
 */
package com.ixdedor.client.publisher.subject.pdf;

import com.ixdedor.common.core.data.gallery.Subject;

import java.util.List;

import org.xml.sax.InputSource;

/**
 * Provides input source for the subject data and current gallery information.
 *
 */
public class SubjectDataInputSource extends InputSource {

  private List<Subject> subjects;

  private int galleryID;

  private String eventTitle;

  public SubjectDataInputSource(List<Subject> subjects, String eventTitle,
      int galleryID) {
    this.subjects = subjects;
    this.galleryID = galleryID;
    this.eventTitle = eventTitle;
  }

  public List<Subject> getSubjects() {
    return subjects;
  }

  public int getGalleryID() {
    return galleryID;
  }

  public String getGalleryTitle() {
    return eventTitle;
  }
}
