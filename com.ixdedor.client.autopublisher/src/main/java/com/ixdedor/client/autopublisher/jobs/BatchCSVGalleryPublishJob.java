/*
 * Turns a CSV file into a batch of new galleries and publishes them, returning an error Status at
 * the first bad row or missing reference. proccessFile reads every line after the header, splits
 * it with the quote-aware pattern from getPattern and getLineBreakdown, builds a StandardGallery
 * or SubjectGallery per row and wraps each in an OfflineGalleryReference. It then fetches job
 * templates, custom data specs, marketing campaigns and price sheets, checks that each gallery's
 * references resolve, creates and publishes the galleries, and blocks until every publish job has
 * started and finished. The jobs list, the completed counter and eventMonitor are shared with the
 * publish callbacks, which run while proccessFile waits.
 */
package com.ixdedor.client.autopublisher.jobs;

import com.ixdedor.client.publisher.utils.OfflineGalleryReference;
import com.ixdedor.client.publisher.utils.server.CustomDataSpecManager;
import com.ixdedor.client.publisher.utils.server.GalleryConfigManager;
import com.ixdedor.client.publisher.utils.server.GalleryManager;
import com.ixdedor.client.publisher.utils.server.MarketingCampaignManager;
import com.ixdedor.client.publisher.utils.server.PriceSheetManager;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.ItemHandle;
import com.ixdedor.common.core.data.gallery.GalleryConfig;
import com.ixdedor.common.core.data.gallery.support.GalleryStatus;
import com.ixdedor.common.core.data.gallery.support.GalleryType;
import com.ixdedor.common.core.data.gallery.support.JobType;
import com.ixdedor.common.core.data.support.DescriptiveEnumRegistry;
import com.ixdedor.publisher.common.core.CustomDataSpec;
import com.ixdedor.publisher.common.core.StandardGallery;
import com.ixdedor.publisher.common.core.SubjectGallery;
import com.ixdedor.publisher.common.core.data.marketing.MarketingCampaign;
import com.ixdedor.publisher.common.core.data.pricesheet.PriceSheet;
import com.ixdedor.publisher.common.core.data.pricesheet.support.PriceSheetReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * 
 * An implementation of a PublishJob that a user can specific a CSV file formed as a batch of galleries to be created.
 * 
 */
@SuppressWarnings("unchecked")
public class BatchCSVGalleryPublishJob extends PublishJob
{
  public BatchCSVGalleryPublishJob(String customerID, String filePath)
  {
    super(customerID, filePath);
  }

  /**
   * Publish jobs reported by the running callbacks; proccessFile compares its size with the number
   * of galleries and then joins each entry.
   */
  private List<Job> jobs = new ArrayList<Job>();

  /**
   * Count of finished publish jobs, used only to label progress as "Completed n of total".
   */
  private int completed = 0;
  /**
   * Created just before publishing so the done callbacks can tick one unit per finished gallery.
   */
  private SubProgressMonitor eventMonitor;

  /**
   * Progress is reported as 10 units for reading, 20 for building drafts, 5 after each of the
   * fetch and validation steps, and 60 for publishing. Parse and validation failures become an
   * error Status, while an IOException from opening the file propagates.
   */
  protected IStatus proccessFile(IProgressMonitor monitor, File parentFolder, File processingFile) throws IOException, InterruptedException
  {
    monitor.beginTask("Processing CSV", 100);
    monitor.subTask("Reading");
    Pattern pattern = getPattern(",", "\"");
    Scanner sc = new Scanner(processingFile);
    // The first line is always dropped as a header, so an empty or header-only file publishes
    // nothing and the method returns OK.
    boolean skipHeader = true;
    List<List<String>> lines = new ArrayList<List<String>>();
    while (sc.hasNextLine()) {
      String line = sc.nextLine();
      if (!skipHeader) {
        // Splits on commas with double quotes, so a quoted field such as "Smith, J" stays one
        // value and loses its quotes.
        lines.add(getLineBreakdown(pattern, line, "\"", ","));
      }
      else {
        skipHeader = false;
      }
    }

    monitor.worked(10);

    try {
      SubProgressMonitor subMoitor = new SubProgressMonitor(monitor, 20);

      subMoitor.beginTask("Creating draft galleries", lines.size());
      List<OfflineGalleryReference> events = new ArrayList<OfflineGalleryReference>();
      // Columns by position are 0 type, 1 event date, 2 title, 3 job type, 4 pre-order, 5
      // greenscreen, 6 keyword, 7 password, 8 expiration, 9 job template ID, 10 price sheet ID, 11
      // custom data spec, 12 marketing campaign, 13 welcome message and 14 welcome image. Every
      // row needs at least 15 fields because each index is read with get.
      for (List<String> line : lines) {

        String type = validateRequiredString(line.get(0), "Gallery Type");
        GalleryType galleryType = DescriptiveEnumRegistry.getEnumForString(GalleryType.class, type);
        // A row whose type text is not a known GalleryType ends the run with an error.
        if (galleryType != null) {

          StandardGallery gallery = null;

          // Only STANDARD and SUBJECT build a gallery; any other known type leaves gallery null,
          // so the row is skipped but still counted in progress.
          switch (galleryType) {
            case STANDARD:
              gallery = new StandardGallery();
              break;
            case SUBJECT:
              gallery = new SubjectGallery();
              break;
          }

          if (gallery != null) {
            // event date
            gallery.setEventDate(CommonFormats.IQ_OLD_DATE_FORMAT.parse(validateRequiredString(line.get(1), "Gallery Date")));
            // title
            gallery.setTitle(validateRequiredString(line.get(2), "Title"));
            // JobType
            JobType jobType = DescriptiveEnumRegistry.getEnumForString(JobType.class, validateRequiredString(line.get(3), "JobType"));
            // NONE is rejected just like an unknown value, so the column must name a real job
            // type.
            if (jobType == null || jobType == JobType.NONE) {
              throw new IllegalArgumentException("Missing or Illegal value for Job Type");
            }
            gallery.setJobType(jobType);
            // pre-order
            gallery.setPreOrder(validateRequiredBoolean(line.get(4), "PreOrder"));
            // greenscreen
            gallery.setGreenScreen(validateRequiredBoolean(line.get(5), "Greenscreen"));
            // keyword
            gallery.setKeyword(validateRequiredString(line.get(6), "Keyword"));
            // password
            gallery.setPassword(line.get(7));
            // expiration date
            Date expirationDate = null;
            // A blank expiration column means no expiration, and unlike the event date a bad value
            // here never raises an error.
            if (line.get(8) != null && !line.get(8).equals("")) {
              try {
                expirationDate = CommonFormats.IQ_OLD_DATE_FORMAT.parse(line.get(8));
              }
              catch (ParseException e) {
                // an unparseable expiration date leaves the gallery without one
              }
            }
            gallery.setExpirationDate(expirationDate);
            // Job Template Configuration ID
            gallery.setGalleryConfigHandle(new ItemHandle(GalleryConfig.ITEM_TYPE, validateRequiredString(line.get(9), "Job Template ID")));
            // Pricesheet Configuration ID
            gallery.setPriceSheetHandle(new ItemHandle(PriceSheet.ITEM_TYPE, validateRequiredString(line.get(10), "PriceSheet ID")));
            // Custom Data Spec
            gallery.setCustomDataSpecHandle((line.get(11) != null && !line.get(11).equals("")) ? new ItemHandle(CustomDataSpec.ITEM_TYPE, line.get(11))
                : null);
            // Marketing Campaign
            gallery.setMarketingCampaignHandle((line.get(12) != null && !line.get(12).equals("")) ? new ItemHandle(MarketingCampaign.ITEM_TYPE,
                line.get(12)) : null);
            // Welcome Message
            gallery.setWelcomeMessage((line.get(13) != null) ? line.get(13) : null);
            // Welcome Image
            gallery.setWelcomeImage((line.get(14) != null && !line.get(14).equals("")) ? new File(parentFolder, line.get(14)).getAbsolutePath()
                : null);

            // Only rows that built a gallery join the batch, so totalSize can be smaller than the
            // number of rows.
            events.add(new OfflineGalleryReference(gallery));
          }
          subMoitor.worked(1);
        } else {
          throw new IllegalArgumentException("Missing or Illegal value for Gallery Type");
        }
      }
      subMoitor.done();
      // Held as a final local so the publish callbacks can put it in their progress text.
      final int totalSize = events.size();
      monitor.subTask("Fetching Job Templates");
      // The four fetches run before the validation loop, which looks up each referenced item
      // through the managers.
      fetchJobTemplates();
      monitor.subTask("Fetching Custom Data Specs");
      fetchCustomDataSpec();
      monitor.worked(5);

      monitor.subTask("Fetching Marketing Campaings");
      fetchMarketingCampaign();
      monitor.worked(5);

      monitor.subTask("Fetching PriceSheets");
      fetchPriceSheets();
      monitor.worked(5);

      monitor.subTask("Validating Relationships");
      // Returns at the first gallery whose job template, price sheet, custom data spec or
      // marketing campaign cannot be found, so nothing is published when any row is wrong.
      for (OfflineGalleryReference event : events) {
        /*
         * Only check that the referenced items exist
         */
        StandardGallery gallery = event.getGallery();
        // Job Template - mandatory
        if (gallery.getGalleryConfigHandle() != null) {
          GalleryConfig galleryConfig = GalleryConfigManager.getInstance().getGalleryConfig(gallery.getGalleryConfigHandle());
          if (galleryConfig == null) {
            return new Status(Status.ERROR, "com.ixdedor.client.autopublisher",
                MessageFormat.format("Job Template with ID ''{0}'' not found.", gallery.getGalleryConfigHandle().getIdentifier()));
          }
        }
        // Pricesheet - mandatory
        if (event.getPriceSheetID() != 0) {
          // Reached only for a non-zero price sheet ID, because zero skips this check.
          PriceSheetReference priceSheet = PriceSheetManager.getInstance().getPriceSheetReference(event.getPriceSheetID());
          if (priceSheet == null) {
            return new Status(Status.ERROR, "com.ixdedor.client.autopublisher",
                MessageFormat.format("Pricesheet with ID ''{0,number,#}'' not found.", event.getPriceSheetID()));
          }
        }

        // optional values
        if (gallery.getCustomDataSpecHandle() != null) {
          CustomDataSpec spec = CustomDataSpecManager.getInstance().getSpec(gallery.getCustomDataSpecHandle());
          if (spec == null) {
            return new Status(Status.ERROR, "com.ixdedor.client.autopublisher",
                MessageFormat.format("Custom Data Fields with ID ''{0}'' not found.", gallery.getCustomDataSpecHandle().getIdentifier()));
          }
        }

        if (gallery.getMarketingCampaignHandle() != null) {
          MarketingCampaign campaign = MarketingCampaignManager.getInstance().getCampaign(gallery.getMarketingCampaignHandle());
          if (campaign == null) {
            return new Status(Status.ERROR, "com.ixdedor.client.autopublisher",
                MessageFormat.format("Marketing Campaign with ID ''{0}'' not found.", gallery.getMarketingCampaignHandle().getIdentifier()));
          }
        }

      }
      monitor.worked(5);

      // The remaining 60 progress units are split one per gallery as the done callbacks fire.
      eventMonitor = new SubProgressMonitor(monitor, 60);
      eventMonitor.beginTask("Publishing", events.size());

      for (OfflineGalleryReference event : events) {
        // Each gallery is created locally before publishing, and publishGallery takes a listener
        // whose callbacks run as the publish job changes state.
        GalleryManager.getInstance().createOfflineGallery(event, false);
        GalleryManager.getInstance().publishGallery(
            event,
            false,
            false,
            GalleryStatus.ACTIVE,
            new JobChangeAdapter() {
              @Override
              public void running(IJobChangeEvent event) {
                // Records each publish job once it starts running so the wait loop below can count
                // it and later join it.
                jobs.add(event.getJob());
              }

              @Override
              public void done(IJobChangeEvent event) {
                super.done(event);
                // Example: with 3 galleries, the second finished job sets the task name to
                // "Completed 2 of 3".
                completed++;
                eventMonitor.setTaskName("Completed " + completed + " of " + totalSize);
                eventMonitor.worked(1);

              }
            });
      }

      // Registered only after publishing starts, so the offline galleries are removed when this
      // job finishes, including when the wait loop below returns an error. Error returns before
      // this point register nothing.
      addJobChangeListener(new JobChangeAdapter() {
        @Override
        public void done(IJobChangeEvent event) {
          for (OfflineGalleryReference offlineEvent : events) {

            GalleryManager.getInstance().removeGallery(offlineEvent);

          }

        }
      });

      // Checks every 2 seconds until a job has started for every gallery. If no IQ_JOB_FAMILY job
      // remains while some have not started, it gives up with an error.
      while (jobs.size() != events.size()) {
        Job[] find = Job.getJobManager().find("IQ_JOB_FAMILY");
        // either we were cancelled or we failed in some spectacular way
        if (find == null || find.length == 0) {
          return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher",
              MessageFormat.format("Publishing Failed for {0}", processingFile.getAbsoluteFile()));
        }

        Thread.sleep(2000);
      }

      // join blocks until each publish job ends, and the results of those jobs are not read here.
      for (Job job : jobs) {
        job.join();
      }

    }
    catch (ParseException e) {
      // Raised when the required event date does not match the date format.
      return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", "Error parsing CSV", e);
    }
    catch (IllegalArgumentException e) {
      // Raised by the validate helpers and the type checks, with a message that names the column.
      return new Status(IStatus.ERROR, "com.ixdedor.client.autopublisher", "Error parsing CSV " + e.getMessage(), e);
    }
    monitor.done();
    return Status.OK_STATUS;
  }

  /**
   * Rejects null or empty text with an IllegalArgumentException naming the column; a value of only
   * spaces passes.
   */
  private String validateRequiredString(String value, String name)
  {
    if (value == null || value.equals("")) {
      throw new IllegalArgumentException("Missing or Illegal value for " + name);
    }

    return value;
  }

  /**
   * Any non-empty value other than "true", in any case, reads as false, so "yes" or "1" gives
   * false.
   */
  private boolean validateRequiredBoolean(String value, String name)
  {
    if (value == null || value.equals("")) {
      throw new IllegalArgumentException("Missing or Illegal value for " + name);
    }

    return Boolean.parseBoolean(value);
  }

  /**
   * Formatted with {0} as the delimiter and {1} as the quote. Group 1 is either a quoted run that
   * may hold doubled quotes or an unquoted run, and group 2 is the delimiter, a line break or
   * nothing at the end of input. Both groups can be empty, so the pattern can match an empty
   * string.
   */
  public static final String CSV_QUOTED_PATTERN_STRING = "({1}(?:[^{1}]|{1}{1})*{1}|[^{1}{0}\\r\\n]*)({0}|\\r\\n?|\\n)?";

  /**
   * Returns null when either character is null or empty, which makes getLineBreakdown fall back to
   * a plain split.
   */
  private Pattern getPattern(String delmChar, String quoteChar)
  {
    Pattern pattern = null;
    if (quoteChar == null || delmChar == null || quoteChar.equals("") || delmChar.equals("")) {
      return pattern;
    }

    pattern = Pattern.compile(MessageFormat.format(CSV_QUOTED_PATTERN_STRING, delmChar, quoteChar));

    return pattern;
  }

  /**
   * Returns the fields of the first line, which is the header row in the files proccessFile reads,
   * or null for an empty or missing file.
   */
  @SuppressWarnings("all")
  public List<String> getAvailableFields(File processingFile, String quoteChar, String delmChar)
  {
    Pattern pattern = getPattern(delmChar, quoteChar);

    try {
      Scanner sc = new Scanner(processingFile);

      if (!sc.hasNextLine()) {
        return null;
      }

      String line = sc.nextLine();

      List<String> breakdown = getLineBreakdown(pattern, line, quoteChar, delmChar);

      return breakdown;
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Builds one field per delimiter, appending group 1 text to the current field until a delimiter
   * closes it. Trace for a,"b,c",d: "a" closes on the comma, "b,c" closes with its quotes
   * stripped, and "d" has no delimiter, so the final empty match adds nothing and the result is
   * [a, b,c, d]. A trailing comma leaves a last empty field.
   */
  @SuppressWarnings("all")
  public List<String> getLineBreakdown(Pattern pattern, String line, String quoteChar, String delmChar)
  {

    if (pattern != null) {
      List<String> breakdown = new ArrayList<String>();
      Matcher matcher = pattern.matcher(line);

      int currentIndex = 0;
      while (matcher.find()) {

        // Opens a new empty field only after the previous match closed one, so matches without a
        // delimiter add to the same field.
        if (breakdown.size() != currentIndex + 1) {
          breakdown.add("");
        }

        breakdown.set(currentIndex, breakdown.get(currentIndex) + matcher.group(1));
        String delmCheck = matcher.group(2);
        if (delmCheck != null && delmCheck.equals(delmChar)) {
          String lastone = breakdown.get(currentIndex);

          // Trimming comes before the quote check so spaces around a quoted field do not stop its
          // quotes from being stripped.
          lastone = lastone.trim();
          if (lastone.startsWith(quoteChar) && lastone.endsWith(quoteChar)) {
            lastone = lastone.substring(1, lastone.length() - 1);
          }
          breakdown.set(currentIndex, lastone);
          currentIndex++;
        }
      }

      // The last field is never closed by a delimiter, so it is trimmed and unquoted here. The
      // list always has an entry because the pattern matches at least once, even on an empty line.
      String lastone = breakdown.get(breakdown.size() - 1);

      lastone = lastone.trim();
      if (lastone.startsWith(quoteChar) && lastone.endsWith(quoteChar)) {
        lastone = lastone.substring(1, lastone.length() - 1);
      }
      breakdown.set(breakdown.size() - 1, lastone);

      return breakdown;
    }

    // split treats delmChar as a regular expression and drops trailing empty fields.
    String[] split = line.split(delmChar);

    return Arrays.asList(split);
  }
}
