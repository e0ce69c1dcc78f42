/*
 * Draws a text watermark onto a copy of an image, either once at one of nine fixed spots or tiled
 * down the image, optionally turned by -45 degrees. watermark sizes a bold font from the image,
 * measures the text and works out the baseline position. It then hands the drawing to
 * drawTextFixed or drawTextTiled, each of which draws a faint black copy and then a faint white
 * copy two pixels up and left. The result is a new TYPE_INT_RGB image, so any alpha channel in the
 * source is not kept.
 */
package com.ixdedor.common.imaging;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Helper class with image watermarking utilities
 * 
 */
public abstract class ImageWatermarkUtil
{

  private static final String FONT_TYPE = "Tahoma";

  private static final int FONT_STYLE = Font.BOLD;

  private static final float FONT_HEIGHT_RATIO = 0.05f;

  private static final Color TEXT_FOREGROUND_COLOR = Color.WHITE;

  private static final Color TEXT_BACKGROUND_COLOR = Color.BLACK;

  private static final float TEXT_FOREGROUND_ALPHA = 0.18f;

  private static final float TEXT_BACKGROUND_ALPHA = 0.12f;

  private static final int MARGIN = 10;

  private static final float TEXT_ANGLE = -45.0f;

  public static BufferedImage watermark(BufferedImage srcImage,
    String text, int position)
  {

    int imageWidth = srcImage.getWidth();
    int imageHeight = srcImage.getHeight();

    BufferedImage destImage = new BufferedImage(imageWidth, imageHeight,
      BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = destImage.createGraphics();
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    // Draw the image
    graphics.drawImage(srcImage, 0, 0, null);

    // Force the font size to scale based on the image ratio
    int fontSize;
    // The font size is 5% of the longer side; for example, a 3000x4000 portrait gives (int)(4000 *
    // 0.05) = 200.
    if (imageHeight > imageWidth)
      fontSize = (int) (imageHeight * FONT_HEIGHT_RATIO);
    else
      fontSize = (int) (imageWidth * FONT_HEIGHT_RATIO);

    // Create font and set up the graphics class
    Font font = new Font(FONT_TYPE, FONT_STYLE, fontSize);
    graphics.setFont(font);

    // Get bounds in order to position the text in the desired location
    FontRenderContext frc = graphics.getFontRenderContext();
    Rectangle2D textBounds = font.getStringBounds(text, frc);
    float textWidth = (float) textBounds.getWidth();
    float textHeight = (float) textBounds.getHeight();

    // Determine the x,y location of the text
    float x = 0;
    float y = 0;
    // x and y are the left end of the text baseline for drawString, so the upper rows add
    // textHeight to keep the glyphs inside the top margin.
    switch (position)
    {
      case 1: // Upper Left
        x = MARGIN;
        y = textHeight + MARGIN;
        break;
      case 2: // Upper Middle
        x = (imageWidth - textWidth) / 2;
        y = textHeight + MARGIN;
        break;
      case 3: // Upper Right
        x = imageWidth - textWidth - MARGIN;
        y = textHeight + MARGIN;
        break;
      case 4: // Center Left
        x = MARGIN;
        y = imageHeight / 2f;
        break;
      case 5: // Center Center
        x = (imageWidth - textWidth) / 2;
        y = imageHeight / 2f;
        break;
      case 6: // Center Right
        x = imageWidth - textWidth - MARGIN;
        y = imageHeight / 2f;
        break;
      case 7: // Lower Left
        x = MARGIN;
        // The lower rows put the baseline 10 pixels above the bottom edge, so descenders may fall
        // within that strip.
        y = imageHeight - 10;
        break;
      case 8: // Lower Middle
        x = (imageWidth - textWidth) / 2;
        y = imageHeight - 10;
        break;
      case 9: // Lower Right
        x = imageWidth - textWidth - MARGIN;
        y = imageHeight - 10;
        break;
      case 10: // Tiled
        drawTextTiled(graphics, text, imageWidth, imageHeight, textWidth,
          textHeight);
        break;
      case 11: // Tiled, rotated
        // Rotates the whole Graphics2D about the image centre, so every tiled line is drawn at -45
        // degrees. Integer division rounds that centre down, for example to (500, 333) for a
        // 1001x667 image.
        graphics.rotate(Math.toRadians(TEXT_ANGLE), imageWidth / 2,
          imageHeight / 2);
        drawTextTiled(graphics, text, imageWidth, imageHeight, textWidth,
          textHeight);
        break;
      default:
        // Positions outside 1 to 11 return null instead of an image.
        return null;
    }

    // If we are not tiling the image, then draw and write
    if (position < 10)
      drawTextFixed(graphics, text, x, y);

    graphics.dispose();

    return destImage;
  }

  private static void drawTextFixed(Graphics2D graphics, String text, float x,
    float y)
  {
    graphics.setColor(TEXT_BACKGROUND_COLOR);
    // Black is drawn at 12% opacity at the given point, then white at 18% two pixels up and to the
    // left.
    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
      TEXT_BACKGROUND_ALPHA));
    graphics.drawString(text, x, y);
    graphics.setColor(TEXT_FOREGROUND_COLOR);
    graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
      TEXT_FOREGROUND_ALPHA));
    graphics.drawString(text, x - 2, y - 2);
  }

  private static void drawTextTiled(Graphics2D graphics, String text,
    int imageWidth, int imageHeight, float textWidth, float textHeight)
  {
    float x = MARGIN;
    float y = textHeight + MARGIN;
    boolean rightAlign = true;

    // Stops once the next line's bottom would pass the image edge. For example, a height of 1000
    // and a textHeight of 50 give baselines 60, 210, 360, 510, 660 and 810, each step being 50 +
    // 100. The next baseline, 960, ends the loop because 1010 is not below 1000.
    while (y + textHeight < imageHeight)
    {
      graphics.setColor(TEXT_BACKGROUND_COLOR);
      graphics.setComposite(AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, TEXT_BACKGROUND_ALPHA));
      graphics.drawString(text, x, y);
      graphics.setColor(TEXT_FOREGROUND_COLOR);
      graphics.setComposite(AlphaComposite.getInstance(
        AlphaComposite.SRC_OVER, TEXT_FOREGROUND_ALPHA));
      graphics.drawString(text, x - 2, y - 2);

      // Lines alternate sides, starting at the left margin and then sitting flush against the
      // right margin.
      if (rightAlign)
        x = imageWidth - textWidth - MARGIN;
      else
        x = MARGIN;

      rightAlign = !rightAlign;

      y += textHeight + (imageHeight * 0.10f);
    }
  }
}
