/*
 * Holds the pixel width and height read by IQImage.getImageInfo, both zero until set.
 */
package com.ixdedor.common.imaging;

/**
 * Class to describe basic Image Information
 * 
 */
public class ImageInfo
{

  private int width = 0;

  private int height = 0;

  public ImageInfo()
  {

  }

  public int getWidth()
  {
    return width;
  }

  public float getWidthAsFloat()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getHeight()
  {
    return height;
  }

  public float getHeightAsFloat()
  {
    return height;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  /**
   * Height over width, for example 600 / 800 = 0.75. This is float division, so a zero width gives
   * Infinity or NaN instead of throwing.
   */
  public float getRatio()
  {
    return this.getHeightAsFloat() / this.getWidthAsFloat();
  }
}
