package com.ixdedor.common.imaging;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Helper class that provides image filtering by tone (BW, SEPIA, etc).
 * 
 */
class ImageToneFilter extends RGBImageFilter
{
  // Standard color filters that can be applied
  public static final int BW = 1;

  public static final int SEPIA = 2;

  // The mode to use
  private final int mode;

  public ImageToneFilter(int mode)
  {
    super();
    // filterRGB ignores x and y, so it can filter a palette's entries instead of each pixel.
    super.canFilterIndexColorModel = true;
    this.mode = mode;
  }

  @Override
  public int filterRGB(int x, int y, int rgb)
  {
    // Color(int) ignores the alpha bits, so every output pixel is opaque.
    Color c = new Color(rgb);

    int r = c.getRed();
    int g = c.getGreen();
    int b = c.getBlue();

    switch (mode)
    {
      case BW:
        int grey = bw(r, g, b);
        return new Color(grey, grey, grey).getRGB();
      case SEPIA:
        return sepia(r, g, b);
    }
    // An unknown mode leaves the pixel unchanged.
    return rgb;
  }

  private int bw(int r, int g, int b)
  {
    // Plain average of the channels. For example, (255, 0, 0) gives 85.
    return (r + g + b) / 3;
  }

  private int sepia(int r, int g, int b)
  {
    int grey = bw(r, g, b);

    // Tints the grey level toward brown. For example, grey 255 gives (245, 225, 200), and grey 100
    // gives (96, 88, 78).
    r = (int) (grey * (245 / 255f));
    g = (int) (grey * (225 / 255f));
    b = (int) (grey * (200 / 255f));

    Color c = new Color(r, g, b);
    return c.getRGB();
  }
}
