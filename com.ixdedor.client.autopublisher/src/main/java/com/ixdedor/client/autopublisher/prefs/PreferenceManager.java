package com.ixdedor.client.autopublisher.prefs;

import com.ixdedor.client.autopublisher.Activator;
import com.ixdedor.common.core.CommonFormats;
import com.ixdedor.common.core.data.gallery.Subject;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Helper class to assist in storing and retrieving preferences pertaining to how the importer
 * behaves.
 */
public abstract class PreferenceManager {

    /**
     * Stored by constant name, so renaming a constant makes previously saved values unreadable by
     * getRunType.
     */
    public static enum RunType {
        RUN_AT, RUN_EVERY
    }

    static final String AUTO_RUN = "auto-run";

    static final String HOT_FOLDER = "hot-folder";

    static final String ARCHIVE_FOLDER = "archive-folder";

    static final String RUN_TYPE = "run-type";

    static final String RUN_EVERY = "run-every";

    static final String RUN_TIME = "run-time";

    /**
     * Per-customer key. MessageFormat inserts the customer ID, e.g. "abc" gives
     * "abc-keyword-regex".
     */
    static final String KEYWORD_REGULAR_EXPRESSION = "{0}-keyword-regex";

    static final String SUBJECT_FIELD = "{0}-subject-field-keyword";

    /**
     * @return if the application should automatically load and run based on a user configurable
     *         schedule.
     */
    public static boolean getAutoRun() {
        return Activator.getDefault().getPreferenceStore().getBoolean(AUTO_RUN);
    }

    /**
     * @param value
     *            set to <code>true</code> for auto run.
     */
    public static void setAutoRun(boolean value) {
        Activator.getDefault().getPreferenceStore().setValue(AUTO_RUN, value);
    }

    /**
     * @return path on disk to the import folder.
     */
    public static String getHotFolder() {
        return Activator.getDefault().getPreferenceStore().getString(HOT_FOLDER);
    }

    /**
     * @param value
     *            set the path on disk to the import folder.
     */
    public static void setHotFolder(String value) {
        Activator.getDefault().getPreferenceStore().setValue(HOT_FOLDER, value);
    }

    /**
     * @return path on disk to the archive folder.
     */
    public static String getArchiveFolder() {
        return Activator.getDefault().getPreferenceStore().getString(ARCHIVE_FOLDER);
    }

    /**
     * @param value
     *            set the path on disk to the archive folder.
     */
    public static void setArchiveFolder(String value) {
        Activator.getDefault().getPreferenceStore().setValue(ARCHIVE_FOLDER, value);
    }

    public static void setRunType(RunType value) {
        Activator.getDefault().getPreferenceStore().setValue(RUN_TYPE, value.toString());
    }

    /**
     * @return determines if the user selected to run at a particular time of the day, or based on a
     *         duration. Defaults to {@link RunType#RUN_AT} when unset.
     */
    public static RunType getRunType() {
        // An unset key reads back as "", so an empty value means no run type was saved.
        String value = Activator.getDefault().getPreferenceStore().getString(RUN_TYPE);
        if (value == null || value.equals("")) {
            return RunType.RUN_AT;
        }
        // Throws IllegalArgumentException if the stored text is not a RunType name.
        return RunType.valueOf(value);
    }

    /**
     * @return the interval to run the importer.
     */
    public static int getRunEvery() {
        return Activator.getDefault().getPreferenceStore().getInt(RUN_EVERY);
    }

    /**
     * @param value
     *            the interval to run the importer.
     */
    public static void setRunEvery(int value) {
        Activator.getDefault().getPreferenceStore().setValue(RUN_EVERY, value);
    }

    /**
     * @param customerID
     * @return field that corresponds to the Gallery Keyword, from a subject data file.
     */
    public static Subject.Property getSubjectFieldForSearch(String customerID) {
        String name = Activator.getDefault().getPreferenceStore()
                .getString(MessageFormat.format(SUBJECT_FIELD, customerID));
        // Empty means the field was cleared through setSubjectFieldForSearch with null. A stored
        // name missing from the mapping also yields null.
        if (name == null || name.equals("")) {
            return null;
        }
        return Subject.getFieldMappingByName(true).get(name);
    }

    public static void setSubjectFieldForSearch(String customerID, Subject.Property property) {
        // A null property is stored as "", which getSubjectFieldForSearch turns back into null.
        String value = "";
        if (property != null) {
            value = property.columnName();
        }
        Activator.getDefault().getPreferenceStore()
                .setValue(MessageFormat.format(SUBJECT_FIELD, customerID), value);
    }

    /**
     * @param customerID
     * @return regular expression that matches the Gallery Keyword value, from a subject data
     *         file.
     */
    public static String getRegularExpressionForSearch(String customerID) {
        return Activator.getDefault().getPreferenceStore()
                .getString(MessageFormat.format(KEYWORD_REGULAR_EXPRESSION, customerID));
    }

    public static void setRegularExpressionForSearch(String customerID, String regularExpression) {
        Activator.getDefault().getPreferenceStore()
                .setValue(MessageFormat.format(KEYWORD_REGULAR_EXPRESSION, customerID),
                        regularExpression);
    }

    public static void setRunTime(Date dateTime) {
        // Stored as text in IQ_TIME_FORMAT. getRunTime parses it back with the same format.
        String value = CommonFormats.IQ_TIME_FORMAT.format(dateTime);
        Activator.getDefault().getPreferenceStore().setValue(RUN_TIME, value);
    }

    /**
     * @return date with time set that represents the time of day to run the job; the current date
     *         when unset.
     */
    public static Date getRunTime() {
        String value = Activator.getDefault().getPreferenceStore().getString(RUN_TIME);
        // Both unset and unparseable values fall back to the current time. A parse error is only
        // printed.
        Date dateTime = new Date();
        if (!"".equals(value)) {
            try {
                dateTime = CommonFormats.IQ_TIME_FORMAT.parse(value);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateTime;
    }

    /**
     * @return the time to next run the job, base on the time set for Run Time property.
     */
    public static long getNextScheduledRunTime() {
        // Returns a delay in milliseconds from now, not an absolute time. Only the hour and minute
        // of the stored run time are used, applied to today's date.
        Date runTime = PreferenceManager.getRunTime();
        Calendar calRunTime = Calendar.getInstance();
        calRunTime.setTime(runTime);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, calRunTime.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calRunTime.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        // if the scheduled time today has passed or is less than 30 seconds away,
        // increment one day
        long now = System.currentTimeMillis();
        // Example: run time 09:00, now 08:59:45. Today's 09:00:00 is 15 s away, under the 30 s
        // margin, so the next day is used and the result is about 86,415,000 ms.
        if (cal.getTimeInMillis() - (now + 30000) < 0) {
            cal.add(Calendar.DATE, 1);
        }
        long nextRunTime = cal.getTimeInMillis() - now;
        return nextRunTime;
    }

    /**
     * Save the preferences
     */
    public static void save() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // Only a persistent store can be written out; otherwise nothing happens. An IOException is
        // printed and not passed on, so callers cannot tell that the save failed.
        if (store != null && store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) store).save();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
