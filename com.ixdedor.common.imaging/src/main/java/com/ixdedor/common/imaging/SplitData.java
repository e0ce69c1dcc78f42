package com.ixdedor.common.imaging;

import java.util.Map;

/**
 * This is a helper class that holds image byte arrays after an image was split
 * in two by the native library. The class also provides an additional map
 * field for each of the split images.
 * 
 */
public class SplitData
{

  private byte[] right;

  private byte[] left;

  private Map<String, Object> rightUploadMap;

  private Map<String, Object> leftUploadMap;

  /**
   * Only the image halves are set here. Both upload maps stay null until their setters are called.
   */
  public SplitData(byte[] left, byte[] right)
  {
    this.left = left;
    this.right = right;
  }

  public byte[] getLeft()
  {
    return this.left;
  }

  public byte[] getRight()
  {
    return this.right;
  }

  /**
   * Returns null until setRightUploadMap has been called.
   */
  public Map<String, Object> getRightUploadMap()
  {
    return this.rightUploadMap;
  }

  public void setRightUploadMap(Map<String, Object> rightUploadMap)
  {
    this.rightUploadMap = rightUploadMap;
  }

  /**
   * Returns null until setLeftUploadMap has been called.
   */
  public Map<String, Object> getLeftUploadMap()
  {
    return this.leftUploadMap;
  }

  public void setLeftUploadMap(Map<String, Object> leftUploadMap)
  {
    this.leftUploadMap = leftUploadMap;
  }
}
