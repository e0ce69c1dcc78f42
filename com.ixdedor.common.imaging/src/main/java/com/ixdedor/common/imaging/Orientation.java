/*
 * Names eight orientations with ids 1 to 8, each carrying a lower-case slug, which toString
 * returns, and a readable description.
 */
package com.ixdedor.common.imaging;

public enum Orientation
{
  LANDSCAPE_UP(1, "landscape-up", "Landscape Top Up"), LANDSCAPE_UP_FLIPPED(2,
      "landscape-up-flipped", "Landscape Top Up Filpped"), LANDSCAPE_DOWN(3,
      "landscape-down", "Landscape Top Down"), LANDSCAPE_DOWN_FLIPPED(4,
      "landscape-down-flipped", "Landscape Top Down Flipped"),
      PORTRAIT_LEFT_FLIPPED(5, "portrait-left-flipped",
          "Portrait Top Left Flipped"), PORTRAIT_LEFT(6, "portrait-left",
          "Portrait Top Left"), PORTRAIT_RIGHT_FLIPPED(7,
          "portrait-right-flipped", "Portrait Top Right Flipped"),
      PORTRAIT_RIGHT(8, "portrait-right", "Portrait Top Right");

  private int id;

  private String value;

  private String description;

  Orientation(int id, String value, String description)
  {
    this.id = id;
    this.value = value;
    this.description = description;
  }

  public int getId()
  {
    return this.id;
  }

  public String getValue()
  {
    return this.value;
  }

  public String getDescription()
  {
    return this.description;
  }

  /**
   * Returns the slug, not the constant name, so toString output such as portrait-left cannot be
   * passed back to valueOf.
   */
  public String toString()
  {
    return this.getValue();
  }

  /**
   * Maps an id to its constant. Any id outside 1 to 8, such as 0 or 9, falls back to LANDSCAPE_UP
   * instead of failing.
   */
  public static Orientation getOrientationById(int id)
  {
    switch (id)
    {
      case 1:
        return LANDSCAPE_UP;
      case 2:
        return LANDSCAPE_UP_FLIPPED;
      case 3:
        return LANDSCAPE_DOWN;
      case 4:
        return LANDSCAPE_DOWN_FLIPPED;
      case 5:
        return PORTRAIT_LEFT_FLIPPED;
      case 6:
        return PORTRAIT_LEFT;
      case 7:
        return PORTRAIT_RIGHT_FLIPPED;
      case 8:
        return PORTRAIT_RIGHT;
      default:
        return LANDSCAPE_UP;
    }
  }
}
