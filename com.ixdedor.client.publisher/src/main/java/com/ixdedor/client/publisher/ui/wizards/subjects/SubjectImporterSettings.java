/*
 * Keeps one settings holder for the customer ID that is current at first use, stored as a file
 * named importer.settings in a per-customer folder under WORKSPACE_PATH. The constructor loads
 * that file if it exists, and otherwise keeps a default Settings. saveSettings serializes the
 * current Settings as UTF-8. clearInstance drops the holder so the next getInstance reads again
 * for whichever customer is then current.
 */
package com.ixdedor.client.publisher.ui.wizards.subjects;

import com.ixdedor.client.publisher.utils.Constants;
import com.ixdedor.client.publisher.utils.server.CustomerManager;
import com.ixdedor.common.core.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.channels.Channels;

public class SubjectImporterSettings implements Constants
{
  private static final String FILE_NAME = "importer.settings";

  private static SubjectImporterSettings instance     = null;

  private File settingsFile = null;
  private Settings settings = new Settings();
  
  private SubjectImporterSettings(String custID)
  {
    // Settings file
    File folder = new File(WORKSPACE_PATH, custID);
    // Creates the customer folder, with any missing parents, so a later save has somewhere to
    // write.
    if (!folder.exists()) folder.mkdirs();
    settingsFile = new File(folder, FILE_NAME);

    // Load
    if (settingsFile.exists())
      loadSettings();
  }

  public static SubjectImporterSettings getInstance()
  {
    if (instance == null)
      instance = new SubjectImporterSettings(CustomerManager.getInstance().getCustID());
    return instance;
  }

  public Settings getSettings()
  {
    return settings;
  }
  
  private void loadSettings()
  {
    // Replaces the default Settings with whatever Utils.deserialize returns for the stored file.
    Settings settings = (Settings) Utils.deserialize(Settings.class, settingsFile);
    this.settings = settings;
  }

  public void saveSettings()
  {
    try
    {
      // Opening the stream truncates any existing file before the new content is written.
      FileOutputStream stream = new FileOutputStream(settingsFile);
      Writer writer = Channels.newWriter(stream.getChannel(), "utf-8");
      try
      {
        Utils.serialize(writer, settings);
      }
      finally
      {
        // The writer is closed first so its buffered characters are flushed before the stream
        // closes.
        writer.close();
        stream.close();
        writer = null;
        stream = null;
      }
    }
    catch (IOException e)
    {
      // Write failures are only printed, so callers get no signal that saving failed.
      e.printStackTrace();
    }
  }

  /**
   * The next getInstance builds a fresh holder and reloads from disk.
   */
  public static void clearInstance()
  {
    instance = null;
  }

}
