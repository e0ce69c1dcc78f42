/*
 * Shared constants for the publisher client: the workspace path, the title bar format, message and
 * upload type tags, a job family name, a starting pricesheet ID and the JSON file extension.
 * DataUtils implements this interface so it can use them unqualified.
 */
package com.ixdedor.client.publisher.utils;

import org.eclipse.core.runtime.Platform;

public interface Constants {
  /**
   * Resolved once, when the interface is initialised, from the path of the platform's instance
   * location URL.
   */
  public static final String WORKSPACE_PATH = Platform.getInstanceLocation().getURL().getPath();

  /**
   * MessageFormat pattern that takes two arguments.
   */
  public static final String APP_TITLEBAR_FORMAT = "IxdeDor Publisher - {0} ({1})";

  public static final String INIT_MESSAGE_BROWSER = "LINK";
  public static final String INIT_MESSAGE_TEXT = "TEXT";

  public static final String UPLOAD_TYPE_EVENT = "event";
  public static final String UPLOAD_TYPE_EVENT_OPTIONS = "eventOptions";

  public static final String UPLOAD_TYPE_ALBUM = "album";
  public static final String UPLOAD_TYPE_PS_IMAGE = "psimg";

  public static final String KARCHARS = "98ZW7SBJACKELYM12PDGH6N4FTQXR35";

  public static final String IQ_JOB_FAMILY = "IQ_JOB_FAMILY";

  public static final int STARTING_PRICESHEET_ID = 3000;

  public static final String JSON_EXTENSION = ".json";

}
