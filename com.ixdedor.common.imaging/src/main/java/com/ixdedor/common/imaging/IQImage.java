/*
 * Binds Java to the native imaging library through static native methods, and adds pure-Java
 * helpers that read image dimensions and move bytes between files, URLs and arrays. The native
 * library must be loaded into the JVM before any native method is called, as the bundle activator
 * does with System.load; otherwise the call fails with UnsatisfiedLinkError. The static LD_PATH
 * holds the directory the activator loaded from, and ImageFactory and getSplitAndRescaleImage pass
 * it as the first argument of the native calls they make.
 */
package com.ixdedor.common.imaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class IQImage
{

  // Stores LD Library path
  private static String LD_PATH = null;

  // Native image operations
  private static native byte[] ResizeImage(String interpolation, byte[] data,
    int maxresize) throws ImageException;

  private static native byte[] ResizeImage(String interpolation, String file,
    int maxresize) throws ImageException;

  private static native byte[] RotateImage(String interpolation, byte[] data,
    float angle) throws ImageException;

  private static native byte[] FlipHorizontal(String interpolation, byte[] data)
    throws ImageException;

  private static native byte[] FlipVertical(String interpolation, byte[] data)
    throws ImageException;

  private static native byte[] ConvertToBW(String interpolation, byte[] data)
    throws ImageException;

  private static native byte[] ConvertToSepia(String interpolation, byte[] data);

  public static native byte[] ProcessImage(String interpolation,
    byte[] imageBuffer, String[] commands) throws ImageException;

  public static native byte[] ProcessImageAndApplyBackground(
    String interpolation, byte[] imageBuffer, byte[] backgroundBuffer,
    String[] commands) throws ImageException;

  public static native byte[] ProcessImageAndWatermark(String interpolation,
    byte[] imageBuffer, byte[] watermarkBuffer, int gravity, String[] commands)
    throws ImageException;

  public static native byte[] ApplyBackground(String interpolation,
    byte[] imageBuffer, byte[] backgroundBuffer) throws ImageException;

  public static native ProcessedImageData ProcessImageAndGetExif(
    String interpolation, byte[] imageBuffer, String[] commands)
    throws ImageException;

  private static native byte[] Watermark(String interpolation, byte[] data,
    String text, int position, float textOffset, float drop)
    throws ImageException;

  public static native byte[] GetBlackImage(int width, int height)
    throws ImageException;

  private static native SplitData SplitandResize(String interpolation,
    byte[] data, int maxresize) throws ImageException;

  public static native byte[] CropImage(byte[] data, double topLeftX,
    double topLeftY, double bottomRightX, double bottomRightY)
    throws ImageException;

  public static native byte[] CropImagePercentCenter(byte[] data,
    double x, double y, double w, double h) throws ImageException;

  public static native HashMap<String, String> GetExif(byte[] data)
    throws ImageException;

  public static native HashMap<String, String> GetExif(String filePath)
    throws ImageException;

  /**
   * System.load needs an absolute path to the library file itself, not a directory such as the one
   * getLibraryPath returns.
   */
  public static void loadLibrary(String path)
  {
    System.load(path);
  }

  public static String getLibraryPath()
  {
    return LD_PATH;
  }

  /**
   * The activator calls this with the parent directory of the last library it loaded, so the value
   * stays null until then, and also when loading was skipped.
   */
  public static void setLibraryPath(String path)
  {
    LD_PATH = path;
  }

  public static ImageInfo getImageInfo(File imageFile) throws IOException
  {
    FileInputStream fileInputStream = new FileInputStream(imageFile);
    try
    {
      return getImageInfo(fileInputStream);
    }
    finally
    {
      fileInputStream.close();
    }
  }

  public static ImageInfo getImageInfo(byte[] imageBytes) throws IOException
  {
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
      imageBytes);
    try
    {
      return getImageInfo(byteArrayInputStream);
    }
    finally
    {
      byteArrayInputStream.close();
    }
  }

  /**
   * Takes the first ImageIO reader that recognises the stream and asks it only for the width and
   * height of image 0, without reading the pixels. If no reader matches, readers.next() throws
   * NoSuchElementException.
   */
  private static ImageInfo getImageInfo(InputStream in) throws IOException
  {
    ImageInfo info = null;
    ImageInputStream iis = ImageIO.createImageInputStream(in);
    try
    {
      final Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
      ImageReader reader = readers.next();
      reader.setInput(iis, true, true);
      info = new ImageInfo();
      info.setWidth(reader.getWidth(0));
      info.setHeight(reader.getHeight(0));
      reader.dispose();
    }
    finally
    {
      iis.close();
    }

    return info;
  }

  public static SplitData getSplitAndRescaleImage(byte[] data, int scale)
    throws ImageException
  {
    // getLibraryPath() goes in as the native method's first parameter, the same value ImageFactory
    // passes for its own calls.
    return IQImage.SplitandResize(IQImage.getLibraryPath(), data, scale);
  }

  public static byte[] getFileAsByteArray(File file) throws IOException
  {
    FileInputStream stream = new FileInputStream(file);
    try
    {
      FileChannel fc = stream.getChannel();
      // Maps the whole file read-only and copies it into a heap array. FileChannel.map rejects
      // regions larger than Integer.MAX_VALUE bytes, so bigger files fail here.
      MappedByteBuffer bb = fc
        .map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
      int remaining = bb.remaining();
      byte[] array = new byte[remaining];
      bb.get(array, 0, remaining);
      fc.close();
      bb = null;
      fc = null;
      return array;
    }
    finally
    {
      stream.close();
      stream = null;
      // System.gc() only requests a collection. A mapped region is released when its buffer object
      // is collected, not when the channel closes.
      System.gc();
    }
  }

  public static byte[] getRemoteImageAsByteArray(URL url) throws IOException
  {
    ReadableByteChannel rbc = Channels.newChannel(url.openStream());
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    WritableByteChannel wbc = Channels.newChannel(byteArrayOutputStream);

    try
    {
      ByteBuffer buffer = ByteBuffer.allocateDirect(32768);
      // Loops until end of stream and an empty buffer, because bytes left over from a partial
      // write must still be flushed after read returns -1. flip exposes the bytes read so far, and
      // compact moves any unwritten tail to the front. For example, 32768 bytes read and 20000
      // written leaves 12768 at the start for the next pass.
      while (rbc.read(buffer) != -1 || buffer.position() > 0)
      {
        buffer.flip();
        wbc.write(buffer);
        buffer.compact();
      }
      return byteArrayOutputStream.toByteArray();
    }
    finally
    {
      rbc.close();
      wbc.close();
      byteArrayOutputStream.close();
    }
  }

  public static void writeFileFromByteArray(byte[] data, File file)
    throws IOException
  {
    // Creates the file, or truncates an existing one, before writing the whole array.
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      out.write(data);
    }
    finally
    {
      out.close();
    }
  }
}
