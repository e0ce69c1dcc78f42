package com.ixdedor.common.imaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class that helps create commands for image processing operations.
 * This factory provides interface to the native library when used to create
 * commands in combination with applyTo() method.
 * 
 */
public class ImageFactory
{
  // Holds the list of operations to perform
  List<String> commands;

  /**
   * Creates a factory with no commands
   */
  public ImageFactory()
  {
    // Initialize the commands array
    this.commands = new ArrayList<String>();
  }

  /**
   * Returns a new instance of the image factory
   * 
   * @return ImageFactory
   */
  public static ImageFactory newBuilder()
  {
    return new ImageFactory();
  }

  /**
   * Shortcut method to build an exif operation
   * 
   * @return ImageFactory
   */
  public static ImageFactory exifBuilder()
  {
    return newBuilder().exif();
  }

  /**
   * Shortcut method to add jpeg flag
   * 
   * @return ImageFactory
   */
  public static ImageFactory jpegBuilder()
  {
    return newBuilder().jpeg();
  }

  /**
   * Shortcut method to do a standard jpeg exif operation with factory
   * 
   * @return ImageFactory
   */
  public static ImageFactory jpegExifBuilder()
  {
    return exifBuilder().jpeg();
  }

  /**
   * Adds a jpeg flag which causes the image to be encoded in jpeg format at the
   * end of a series of factory commands.
   * 
   * @return ImageFactory
   */
  public ImageFactory jpeg()
  {
    // Commands reach the native library in the order they were added. For example, jpegExifBuilder
    // gives ["-exif", "-jpeg"].
    commands.add("-jpeg");
    return this;
  }

  /**
   * Adds an exif flag command which will cause the EXIF data to returned with
   * the final image. To get the EXIF data after this operation, you must use
   * `appyToAndGetExifData` as `applyTo` does not give access to the EXIF data
   * 
   * @return ImageFactory
   */
  private ImageFactory exif()
  {
    commands.add("-exif");
    return this;
  }

  /**
   * Adds a command to resize the image
   * 
   * @param size
   * @return ImageFactory
   */
  public ImageFactory resizeImage(int size)
  {
    commands.add("-resize");
    // Each command takes the fixed number of following entries its native parser reads: "-resize"
    // takes one value, and "-watermark" takes four.
    commands.add(String.valueOf(size));
    return this;
  }

  /**
   * Adds a command to flip the image Horizontally
   * 
   * @return ImageFactory
   */
  public ImageFactory flipImageHorizontal()
  {
    commands.add("-flipHorizontal");
    return this;
  }

  /**
   * Adds a command to flip the image Vertically
   * 
   * @return ImageFactory
   */
  public ImageFactory flipImageVertical()
  {
    commands.add("-flipVertical");
    return this;
  }

  /**
   * Adds a command to rotate the image
   * 
   * @param degree
   * @return ImageFactory
   */
  public ImageFactory rotateImage(int degree)
  {
    commands.add("-rotate");
    commands.add(String.valueOf(degree));
    return this;
  }

  /**
   * Adds a command to convert the image to grayscale
   * 
   * @return ImageFactory
   */
  public ImageFactory bw()
  {
    commands.add("-bw");
    return this;
  }

  /**
   * Adds a command to convert the image to sepia scale
   * 
   * @return ImageFactory
   */
  public ImageFactory sepia()
  {
    commands.add("-sepia");
    return this;
  }

  /**
   * Adds a command to add a watermark to the image
   * 
   * @param watermark
   * @param position
   * @return ImageFactory
   */
  public ImageFactory watermark(String watermark, int position)
  {
    // Defaults: top opacity 0.25, bottom opacity 0.1.
    return watermark(watermark, position, 0.25f, 0.1f);
  }

  /**
   * Adds a command to add a watermark to the image
   * 
   * @param watermark
   * @param position
   * @param topOpacity
   * @param bottomOpacity
   * @return ImageFactory
   */
  public ImageFactory watermark(String watermark, int position, float topOpacity,
    float bottomOpacity)
  {
    // Adds exactly five entries in a fixed order. applyTo with a watermark image depends on this
    // layout when it removes them.
    commands.add("-watermark");
    commands.add(watermark);
    commands.add(String.valueOf(position));
    commands.add(String.valueOf(topOpacity));
    commands.add(String.valueOf(bottomOpacity));
    return this;
  }

  /**
   * Adds a command to resize the image to the given bounds
   * 
   * @param width
   * @param height
   * @return ImageFactory
   */
  public ImageFactory resizeImage(double width, double height)
  {
    commands.add("-resizeBound");
    // Width and height go in one entry written as doubles. For example, 800 and 600 become
    // "800.0,600.0".
    commands.add(String.valueOf(width) + "," + String.valueOf(height));
    return this;
  }

  /**
   * Create commands that will be invoked in the native library
   * 
   * @return String[]
   */
  public String[] create()
  {
    // Returns a new array, so later builder calls do not change an array already handed out.
    return commands.toArray(new String[commands.size()]);
  }

  /**
   * Base method for invoking the processing of image data using the native
   * library, with the given commands.
   * 
   * @param data
   * @return byte[]
   * @throws ImageException
   */
  public byte[] applyTo(byte[] data) throws ImageException
  {
    // Rejects null and zero-length data before the native call. This method does not change the
    // builder's commands.
    if (data == null || data.length == 0)
      throw new ImageException("Empty Image");

    // Process the image data based on the commands and return the results
    return IQImage.ProcessImage(IQImage.getLibraryPath(), data, this.create());
  }

  /**
   * Applies the given operations to the image and combines the image result
   * with the background given. The `-jpeg` operation is removed before the
   * background is applied.
   * 
   * @param data
   * @param background
   * @return byte[]
   * @throws ImageException
   */
  public byte[] applyTo(byte[] data, byte[] background) throws ImageException
  {
    if (data == null || data.length == 0)
      throw new ImageException("Empty Image");
    if (background == null || background.length == 0)
      throw new ImageException("Empty Background");

    // Drop the jpeg flag before applying the background
    this.commands.remove("-jpeg");

    // Process the image data based on the commands and return the results
    return IQImage.ProcessImageAndApplyBackground(IQImage.getLibraryPath(),
      data, background, this.create());
  }

  /**
   * Applies ops and returns the processed image file along with the exif data
   * 
   * @param data
   * @return ProcessedImageData
   * @throws ImageException
   */
  public ProcessedImageData appyToAndGetExifData(byte[] data)
    throws ImageException
  {
    if (data == null || data.length == 0)
      throw new ImageException("Empty Image");

    // Process the image data based on the commands and return the results
    return IQImage.ProcessImageAndGetExif(IQImage.getLibraryPath(), data, this
      .create());
  }

  /**
   * Applies the given image data as a watermark image instead of a text
   * watermark. If the `-watermark` operation is present, it is removed and the
   * watermarkImage is used instead.
   * 
   * @param data
   * @param watermarkImage
   * @param gravity
   * @return byte[]
   * @throws ImageException
   */
  public byte[] applyTo(byte[] data, byte[] watermarkImage, int gravity)
    throws ImageException
  {
    if (data == null || data.length == 0)
      throw new ImageException("Empty Image");
    if (watermarkImage == null || watermarkImage.length == 0)
      throw new ImageException("Empty Background");

    // Clear watermark command and args as we will pass the image as a bytearray
    if (this.commands.contains("-watermark"))
    {
      // Only the first "-watermark" is removed. Entries go from the highest index down, so the
      // earlier indices stay valid: removing index first would shift the text to index.
      int index = this.commands.indexOf("-watermark");
      this.commands.remove(index + 4); // float, bottom
      this.commands.remove(index + 3); // float, top
      this.commands.remove(index + 2); // position
      this.commands.remove(index + 1); // text
      this.commands.remove(index);
    }

    // Process the image data based on the commands and return the results
    return IQImage.ProcessImageAndWatermark(IQImage.getLibraryPath(), data,
      watermarkImage, gravity, this.create());
  }
}
