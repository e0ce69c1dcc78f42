/*
 * Adds subjects from a CSV file to existing online subject galleries and publishes them again.
 * proccessFile first refreshes the online gallery list and waits for the manager's update
 * callback, then imports subjects with the saved CSV importer settings and field mappings, looking
 * for images in the file's folder. Subjects are grouped by the text that a preference regular
 * expression finds in a preference subject field, and each group goes to the newest SUBJECT
 * gallery whose keyword equals that text. Matched galleries are loaded, extended, created offline
 * and published, and the method waits for every publish job to start and finish.
 */
package com.ixdedor.client.autopublisher.jobs;

import com.ixdedor.client.autopublisher.prefs.PreferenceManager;
import com.ixdedor.client.publisher.exception.DataLoadException;
import com.ixdedor.client.publisher.subject.ISubjectDataImporter;
import com.ixdedor.client.publisher.subject.importer.CSVProcessor;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporter;
import com.ixdedor.client.publisher.subject.importer.CSVSubjectImporterSettings;
import com.ixdedor.client.publisher.ui.wizards.subjects.Settings;
import com.ixdedor.client.publisher.ui.wizards.subjects.SubjectImporterSettings;
import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.common.core.data.gallery.Subject;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.publisher.common.core.IGalleryReference;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * 
 * An implementation of a PublishJob to allow the creation of subject galleries utilizing the CSV import functionality within the publisher.
 * 
 */
public class CSVPublishJob extends PublishJob
{

  public CSVPublishJob(String customerID, String filePath)
  {
    super(customerID, filePath);
  }

  /**
   * Set by the gallery manager's update listener, and polled by proccessFile to learn that the
   * online refresh has reported.
   */
  @SuppressWarnings("unused")
  private Object object = null;
  /**
   * Publish jobs reported by the running callbacks, which are counted and joined after publishing.
   */
  private List<Job> jobs = new ArrayList<Job>();

  @Override
  protected IStatus proccessFile(IProgressMonitor monitor, File parentFolder, File processingFile) throws IOException, InterruptedException
  {
    GalleryManager.GalleryManagerUpdateListener listener = new GalleryManager.GalleryManagerUpdateListener() {

      @Override
      public void handleEventManagerUpdate()
      {
        object = new Object();
      }
    };

    // The listener is added before the refresh so that an update sent by the refresh is seen.
    GalleryManager.getInstance().addListener(listener);
    GalleryManager.getInstance().refresh(GalleryManager.Refresh.ONLINE);
    try {
      // Checks every 2 seconds with no time limit; an interrupt ends the wait early and processing
      // goes on.
      while (object == null) {
        Thread.sleep(2000);
      }
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    GalleryManager.getInstance().removeListener(listener);

    CSVProcessor processor = new CSVProcessor(processingFile, false);

    Settings settings = SubjectImporterSettings.getInstance().getSettings();
    // The CSV importer's settings are stored under its class name. Without them, or without any
    // mappings, the method returns OK having imported nothing.
    CSVSubjectImporterSettings csvSubjectImporterSettings = (CSVSubjectImporterSettings) settings.getSpecificSettings().get(
        CSVSubjectImporter.class.getName());

    if (csvSubjectImporterSettings == null) {
      return Status.OK_STATUS;
    }

    Map<Subject.Property, List<String>> fieldMapping = new HashMap<Subject.Property, List<String>>();
    Map<String, String> mappings = settings.getMappings();
    if (mappings.isEmpty()) {
      return Status.OK_STATUS;
    }

    Map<String, Subject.Property> fieldProperties = Subject.getFieldMappingByName(true);
    // Keys have the form field name, dash, suffix; the part before the first dash selects the
    // Subject property, and each key's value is added to that property's list. Example: keys
    // "First Name-1" and "First Name-2" with values "FN" and "Given" give that property [FN,
    // Given], in key iteration order. A name with no matching property is collected under a null
    // key.
    for (String mapping : mappings.keySet()) {

      String[] fields = mapping.split("-");

      List<String> fieldSelections = fieldMapping.get(fieldProperties.get(fields[0]));
      if (fieldSelections == null) {
        fieldSelections = new ArrayList<String>();
        fieldMapping.put(fieldProperties.get(fields[0]), fieldSelections);
      }
      fieldSelections.add(mappings.get(mapping));
    }

    // Image paths in the file are looked up in the folder that holds the file.
    csvSubjectImporterSettings.setIncludeImgLocation(true);
    csvSubjectImporterSettings.setImgLocation(parentFolder.getAbsolutePath());

    ISubjectDataImporter.ImporterResponse importerResponse = processor
        .getImporterResponse(
            csvSubjectImporterSettings,
            fieldMapping,
            new ArrayList<>(),
            csvSubjectImporterSettings.getUniqueField(),
            new ArrayList<>(),
            settings.getPrimaryGroup(),
            settings.getSecondaryGroup(),
            settings.getNameSplitType(),
            settings.getNameField(),
            false);

    List<Subject> subjects = importerResponse.getSubjects();

    Map<String, List<Subject>> groupedSubjects = new HashMap<String, List<Subject>>();
    // Grouping needs both the search expression and the subject field preference; without them no
    // subject is grouped and nothing is published.
    if (PreferenceManager.getRegularExpressionForSearch(getCustomerID()) != null
        && !PreferenceManager.getRegularExpressionForSearch(getCustomerID()).equals("")
        && PreferenceManager.getSubjectFieldForSearch(getCustomerID()) != null) {
      Pattern pattern = Pattern.compile(PreferenceManager.getRegularExpressionForSearch(getCustomerID()));
      Subject.Property property = PreferenceManager.getSubjectFieldForSearch(getCustomerID());

      for (Subject data : subjects) {
        String value = data.getData(property);
        if (value != null && !value.equals("")) {
          Matcher matcher = pattern.matcher(value);

          if (matcher.find()) {
            // The whole first match is the keyword, e.g. the expression \d{4} on "Class 2024 A"
            // gives 2024. Subjects whose value has no match are left out.
            String galleryKeyword = matcher.group();
            List<Subject> gallerySubjects = groupedSubjects.get(galleryKeyword);
            if (gallerySubjects == null) {
              gallerySubjects = new ArrayList<Subject>();
              groupedSubjects.put(galleryKeyword, gallerySubjects);
            }
            // The matched field is cleared before the subject joins its group, so the grouping
            // value is not stored on the subject.
            data.setData(property, null);
            gallerySubjects.add(data);
          }
        }
      }
    }

    List<IGalleryReference> onlineEvents = GalleryManager.getInstance().getOnlineGalleries();
    List<IGalleryReference> events = new ArrayList<IGalleryReference>(onlineEvents);
    // Newest event date first, so the search below picks the most recent gallery when several
    // share a keyword; galleries without an event date come last.
    Collections.sort(events, new Comparator<IGalleryReference>() {

      @Override
      public int compare(IGalleryReference o1, IGalleryReference o2)
      {
        return Comparator.nullsLast(Comparator.<Date>reverseOrder()).compare(o1.getEventDate(), o2.getEventDate());
      }
    });

    List<OfflineGalleryReference> eventsToPublish = new ArrayList<OfflineGalleryReference>();

    try {
      for (String keyword : groupedSubjects.keySet()) {

        IGalleryReference subjectEvent = null;
        // Takes the first SUBJECT gallery with the same keyword, which after the sort is the
        // newest. A keyword with no such gallery is skipped.
        for (IGalleryReference event : events) {
          if (keyword != null && event.getKeyword() != null && event.getKeyword().equals(keyword) && event.getGalleryType() == GalleryType.SUBJECT) {
            subjectEvent = event;
            break;
          }
        }

        if (subjectEvent != null) {

          StandardGallery loadedGallery = GalleryManager.getInstance().loadOnlineGallery(subjectEvent.getID());
          OfflineGalleryReference offlineEvent = new OfflineGalleryReference(loadedGallery);
          // A gallery that is not a draft is marked DRAFT_ACTIVE before the new subjects are added
          // and it is stored offline.
          if (offlineEvent.getGalleryStatus() != GalleryStatus.DRAFT) {
            offlineEvent.getGallery().setStatus(GalleryStatus.DRAFT_ACTIVE);
          }
          ((SubjectGallery) offlineEvent.getGallery()).getSubjects().addAll(groupedSubjects.get(keyword));

          GalleryManager.getInstance().createOfflineGallery(offlineEvent);

          eventsToPublish.add(offlineEvent);
        }

      }

      // Each gallery is published as ACTIVE, and the callbacks only record the jobs that start
      // running.
      for (OfflineGalleryReference event : eventsToPublish) {
        GalleryManager.getInstance().publishGallery(
            event,
            false,
            false,
            GalleryStatus.ACTIVE,
            new JobChangeAdapter() {
              @Override
              public void running(IJobChangeEvent event)
              {
                jobs.add(event.getJob());
              }

              @Override
              public void done(IJobChangeEvent event)
              {
                super.done(event);
              }
            });
      }

      // Checks every 2 seconds until every publish job has started, and returns an error if no
      // IQ_JOB_FAMILY job remains before then. The joins below then block until each job ends.
      while (jobs.size() != eventsToPublish.size()) {
        Job[] find = Job.getJobManager().find("IQ_JOB_FAMILY");
        // either we were cancelled or we failed in some spectacular way
        if (find == null || find.length == 0) {
          return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher",
              MessageFormat.format("Publishing Failed for {0}", processingFile.getAbsoluteFile()));
        }
        Thread.sleep(2000);
      }

      for (Job job : jobs) {
        job.join();
      }
    }
    catch (DataLoadException e) {
      // A DataLoadException raised while loading or storing the galleries becomes an error naming
      // the customer.
      return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher",
          MessageFormat.format("Failed to load galleries for {0}", getCustomerID()),
          e);
    }

    return Status.OK_STATUS;
  }
}
