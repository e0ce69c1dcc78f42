package com.ixdedor.common.imaging;

import java.util.HashMap;

/**
 * Contains the processed image data along with the exif data of the processed
 * image. The exif metadata is in key value pairs.
 * 
 */
public class ProcessedImageData
{

  // The image data
  private byte[] data;

  // Exif metadata of the image data
  private HashMap<String, String> exif;

  /**
   * Constructor
   * 
   * @param data
   * @param exif
   */
  public ProcessedImageData(byte[] data, HashMap<String, String> exif)
  {
    // Stores the given array and map references as they are. The getters return those same
    // objects.
    this.data = data;
    this.exif = exif;
  }

  public byte[] getData()
  {
    return this.data;
  }

  public HashMap<String, String> getExif()
  {
    return this.exif;
  }
}
