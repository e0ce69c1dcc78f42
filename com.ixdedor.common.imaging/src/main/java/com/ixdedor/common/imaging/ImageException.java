package com.ixdedor.common.imaging;

/**
 * Exception Class used to capture common errors that happen when processing
 * images or capturing/writing image information
 * 
 */
public class ImageException extends Exception
{

  /**
   * Fixed so the serialized form stays compatible across builds.
   */
  private static final long serialVersionUID = -351806254394472390L;

  public ImageException()
  {
  }

  public ImageException(String s)
  {
    super(s);
  }
}
