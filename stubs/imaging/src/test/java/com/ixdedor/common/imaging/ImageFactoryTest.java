package com.ixdedor.common.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The imaging calls of the jobs (gallery upload, previews with EXIF, EXIF import, album pages)
 * through ImageFactory and IQImage, on the native library built by this module.
 */
class ImageFactoryTest
{
  private static final String DATE = "2024:05:17 10:11:12";

  @BeforeAll
  static void loadLibrary()
  {
    // What Activator.loadImageLibrary does in the running program
    IQImage.loadLibrary(System.getProperty("iqimage.library"));
  }

  @Test
  void resizedAndRotatedJpegHasExpectedSize() throws Exception
  {
    byte[] image = ImageFactory.jpegBuilder().resizeImage(100).rotateImage(90)
      .applyTo(jpeg(400, 200, null));

    ImageInfo info = IQImage.getImageInfo(image);
    assertEquals(50, info.getWidth());
    assertEquals(100, info.getHeight());
    assertEquals((byte) 0xD8, image[1]);
  }

  @Test
  void previewIsTurnedUprightAndKeepsExif() throws Exception
  {
    // ImageLoadJob with auto-rotation and EXIF: orientation 6 ("Right-top") turns 400x200 upright.
    ProcessedImageData data = ImageFactory.exifBuilder().resizeImage(100)
      .appyToAndGetExifData(jpeg(400, 200, exif()));

    ImageInfo info = IQImage.getImageInfo(data.getData());
    assertEquals(50, info.getWidth());
    assertEquals(100, info.getHeight());
    assertEquals(DATE, data.getExif().get("Date and Time (Original)"));
  }

  @Test
  void exifOfFileIsRead(@TempDir Path dir) throws Exception
  {
    File file = dir.resolve("subject.jpg").toFile();
    IQImage.writeFileFromByteArray(jpeg(40, 20, exif()), file);

    HashMap<String, String> exif = IQImage.GetExif(file.getAbsolutePath());

    assertEquals(DATE, exif.get("Date and Time (Original)"));
    assertEquals("Right-top", exif.get("Orientation"));
  }

  @Test
  void blankAlbumSpreadIsSplitInHalves() throws Exception
  {
    SplitData split = IQImage.getSplitAndRescaleImage(IQImage.GetBlackImage(700, 700), 700);

    assertEquals(350, IQImage.getImageInfo(split.getLeft()).getWidth());
    assertEquals(700, IQImage.getImageInfo(split.getRight()).getHeight());
  }

  @Test
  void corruptBufferRaisesImageException()
  {
    byte[] corrupt = "no image at all".getBytes(StandardCharsets.US_ASCII);
    assertThrows(ImageException.class,
      () -> ImageFactory.jpegExifBuilder().resizeImage(100).applyTo(corrupt));
  }

  /** A JPEG of the given size, with the APP1 segment (if any) right after its start marker. */
  private static byte[] jpeg(int width, int height, byte[] app1) throws IOException
  {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    image.getGraphics().fillRect(0, 0, width / 2, height);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", out);
    byte[] jpeg = out.toByteArray();
    if (app1 == null)
      return jpeg;
    ByteArrayOutputStream withExif = new ByteArrayOutputStream();
    withExif.write(jpeg, 0, 2);
    withExif.write(app1);
    withExif.write(jpeg, 2, jpeg.length - 2);
    return withExif.toByteArray();
  }

  /** EXIF: IFD 0 with Orientation 6 and the Exif IFD holding DateTimeOriginal. */
  private static byte[] exif()
  {
    ByteBuffer tiff = ByteBuffer.allocate(76);
    tiff.put("MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
    tiff.putShort((short) 2);
    tiff.putShort((short) 0x0112).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
    tiff.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(38);
    tiff.putInt(0);
    tiff.putShort((short) 1);
    tiff.putShort((short) 0x9003).putShort((short) 2).putInt(20).putInt(56);
    tiff.putInt(0);
    tiff.put((DATE + "\0").getBytes(StandardCharsets.US_ASCII));
    ByteBuffer app1 = ByteBuffer.allocate(4 + 6 + 76);
    app1.putShort((short) 0xFFE1).putShort((short) (2 + 6 + 76));
    app1.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(tiff.array());
    return app1.array();
  }
}
