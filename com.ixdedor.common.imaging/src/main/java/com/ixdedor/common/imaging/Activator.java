package com.ixdedor.common.imaging;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator
{

  // The plug-in ID
  public static final String PLUGIN_ID = "com.ixdedor.common.imaging";

  // The shared instance
  private static Activator plugin;

  // The shared context
  private static BundleContext context;

  /**
   * Assigns the static fields before loading, because loadImageLibrary reads the bundle from the
   * static context.
   */
  @Override
  public void start(BundleContext context) throws Exception
  {
    this.plugin = this;
    this.context = context;

    // Load the native imaging library
    loadImageLibrary();
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Clears the shared instance and context, so getDefault returns null once the bundle has
    // stopped.
    this.plugin = null;
    this.context = null;
  }

  /**
   * Returns the shared instance
   * 
   * @return the shared instance
   */
  public static Activator getDefault()
  {
    return plugin;
  }

  private void loadImageLibrary() throws IOException
  {
    // Check for user custom property
    String disable = System.getProperty("disableDefaultImageLibrary");
    // Setting the property to any value, even "false", skips the native load.
    if (disable != null)
      return;

    String libPath = null;

    // Determine OS type first
    String[] libs = null;
    boolean isMacOS = System.getProperty("os.name").toLowerCase().contains(
      "mac");
    boolean isWin = System.getProperty("os.name").toLowerCase().contains("win");

    // Do OS specific loading
    if (isMacOS)
    {
      libs = new String[] { "libIQImage.dylib" };
    }
    else if (isWin)
    {
      // Libraries load in array order, so libpthread-2.dll is loaded before IQImage.dll.
      libs = new String[] { "libpthread-2.dll", "IQImage.dll" };
    }
    else if (System.getProperty("os.name").toLowerCase().contains("linux"))
      libs = new String[] { "libIQImage.so" };
    else
      // Do nothing, unsupported operating system
      return;

    // Try and use native filelocator to help load the library
    Method method = null;
    Class<?> clazz = null;
    // Looked up by reflection so the bundle still runs without the Eclipse runtime. resolve turns
    // a bundle entry URL into a file URL whose path System.load can use.
    try
    {
      // Try the eclipse FileLocator first
      clazz = Class.forName("org.eclipse.core.runtime.FileLocator");
      method = clazz.getMethod("resolve", URL.class);
    }
    catch (ClassNotFoundException e)
    {
      // Do nothing, the bundle URL is used as is
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }

    for (int i = 0; i < libs.length; i++)
    {
      // Loads the library
      Enumeration<URL> entries = context.getBundle().findEntries("/",
        libs[i], true);
      if (entries != null && entries.hasMoreElements())
      {
        URL url = entries.nextElement();
        if (method != null)
        {
          try
          {
            // If resolve fails, the error is printed and the unresolved bundle URL is used as is.
            url = (URL) method.invoke(null, url);
          }
          catch (IllegalArgumentException e)
          {
            e.printStackTrace();
          }
          catch (IllegalAccessException e)
          {
            e.printStackTrace();
          }
          catch (InvocationTargetException e)
          {
            e.printStackTrace();
          }
        }
        System.load(url.getFile());

        // Remember the directory the library was loaded from
        File dir = new File(url.getFile());
        // libPath ends up as the directory of the last library in the list.
        libPath = dir.getParent();
      }
      else
        throw new IOException("IxdeDor Imaging Library not found.");
    }

    // Save library path
    IQImage.setLibraryPath(libPath);
  }
}
