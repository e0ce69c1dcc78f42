/*
 * Stand-in for the product's native imaging library (libIQImage), which cannot be had.
 *
 * It implements the JNI methods of com.ixdedor.common.imaging.IQImage that the Java code reaches
 * (through ImageFactory, AlbumPublishJob and the EXIF import wizards) and hands the image work to
 * ImageMagick's MagickWand; EXIF is read with libexif, whose tag titles ("Date and Time
 * (Original)", "User Comment", ...) are the keys the callers look up. The first argument of the
 * processing methods is the library's own folder (IQImage.getLibraryPath()) and is not needed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <wand/MagickWand.h>
#include <libexif/exif-data.h>

#define MARGIN 10

static void throwImageException(JNIEnv *env, const char *message)
{
  jclass cls = (*env)->FindClass(env, "com/ixdedor/common/imaging/ImageException");
  if (cls != NULL)
    (*env)->ThrowNew(env, cls, message);
}

/* Throws the wand's last error as an ImageException. */
static void throwWandException(JNIEnv *env, MagickWand *wand, const char *what)
{
  ExceptionType type;
  char *description = MagickGetException(wand, &type);
  char message[1024];
  snprintf(message, sizeof message, "%s: %s", what,
    description != NULL && *description ? description : "unknown error");
  if (description != NULL)
    MagickRelinquishMemory(description);
  throwImageException(env, message);
}

/* Decodes the Java byte array; returns NULL with an ImageException pending when it is no image. */
static MagickWand *readImage(JNIEnv *env, jbyteArray data)
{
  jsize length = (*env)->GetArrayLength(env, data);
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  MagickWand *wand = NewMagickWand();
  MagickBooleanType ok = MagickReadImageBlob(wand, bytes, (size_t) length);
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  if (ok == MagickFalse || MagickGetNumberImages(wand) == 0)
  {
    throwWandException(env, wand, "Cannot read image");
    DestroyMagickWand(wand);
    return NULL;
  }
  // A multi-frame file (GIF, TIFF) is worked on through its first frame.
  MagickSetFirstIterator(wand);
  return wand;
}

/* Encodes the current image in its format and destroys the wand. */
static jbyteArray writeImage(JNIEnv *env, MagickWand *wand)
{
  size_t length = 0;
  unsigned char *blob = MagickGetImageBlob(wand, &length);
  jbyteArray out = NULL;
  if (blob == NULL)
    throwWandException(env, wand, "Cannot encode image");
  else
  {
    out = (*env)->NewByteArray(env, (jsize) length);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) length, (const jbyte *) blob);
    MagickRelinquishMemory(blob);
  }
  DestroyMagickWand(wand);
  return out;
}

/* Shrinks the image to fit in width x height keeping its aspect ratio; a smaller one is kept. */
static MagickBooleanType fit(MagickWand *wand, double width, double height)
{
  double w = MagickGetImageWidth(wand), h = MagickGetImageHeight(wand);
  double scale = fmin(width / w, height / h);
  if (scale >= 1.0)
    return MagickTrue;
  return MagickResizeImage(wand, (size_t) fmax(1, round(w * scale)),
    (size_t) fmax(1, round(h * scale)), LanczosFilter, 1.0);
}

/* The tones of the product's ImageToneFilter: each channel is the channels' average times a factor. */
static MagickBooleanType tone(MagickWand *wand, double red, double green, double blue)
{
  double factors[3] = { red, green, blue };
  KernelInfo *matrix = AcquireKernelInfo("3x3:0,0,0,0,0,0,0,0,0");
  MagickBooleanType ok;
  int i;
  if (matrix == NULL)
    return MagickFalse;
  for (i = 0; i < 9; i++)
    matrix->values[i] = factors[i / 3] / 3.0;
  ok = MagickColorMatrixImage(wand, matrix);
  DestroyKernelInfo(matrix);
  return ok;
}

/* Draws the text twice: a black copy, then a white one 2 px up and left, as a faint shadow. */
static void annotate(MagickWand *wand, DrawingWand *draw, PixelWand *color, double x, double y,
  double angle, const char *text, double topOpacity, double bottomOpacity)
{
  PixelSetColor(color, "black");
  DrawSetFillColor(draw, color);
  DrawSetFillOpacity(draw, bottomOpacity);
  MagickAnnotateImage(wand, draw, x, y, angle, text);
  PixelSetColor(color, "white");
  DrawSetFillColor(draw, color);
  DrawSetFillOpacity(draw, topOpacity);
  MagickAnnotateImage(wand, draw, x - 2, y - 2, angle, text);
}

/*
 * Text watermark. Positions 1 to 9 are the upper, center and lower rows from left to right (the
 * numbering of ImageMagick's gravities); 10 tiles the text in rows alternating left and right,
 * 11 tiles it at -45 degrees; any other position leaves the image as it is.
 */
static MagickBooleanType watermark(MagickWand *wand, const char *text, int position,
  double topOpacity, double bottomOpacity)
{
  double width = MagickGetImageWidth(wand), height = MagickGetImageHeight(wand);
  DrawingWand *draw = NewDrawingWand();
  PixelWand *color = NewPixelWand();
  DrawSetFontFamily(draw, "DejaVu Sans");
  DrawSetFontWeight(draw, 700);
  // The font is 5% of the longer side.
  DrawSetFontSize(draw, fmax(width, height) * 0.05);
  if (position >= 1 && position <= 9)
  {
    DrawSetGravity(draw, (GravityType) position);
    annotate(wand, draw, color, MARGIN, MARGIN, 0, text, topOpacity, bottomOpacity);
  }
  else if (position == 10 || position == 11)
  {
    double *metrics = MagickQueryFontMetrics(wand, draw, text);
    double textWidth = metrics != NULL ? metrics[4] : 0, textHeight = metrics != NULL ? metrics[5] : 0;
    double y = textHeight + MARGIN;
    int right = 0;
    if (metrics != NULL)
      MagickRelinquishMemory(metrics);
    while (textHeight > 0 && y + textHeight < height)
    {
      annotate(wand, draw, color, right ? width - textWidth - MARGIN : MARGIN, y,
        position == 11 ? -45 : 0, text, topOpacity, bottomOpacity);
      right = !right;
      y += textHeight + height * 0.10;
    }
  }
  DestroyPixelWand(color);
  DestroyDrawingWand(draw);
  return MagickTrue;
}

/*
 * Decodes the image and applies ImageFactory's commands in their order. "-jpeg" makes the result
 * JPEG at the end; without it the image keeps its own format. Returns NULL with an ImageException
 * pending on failure.
 */
static MagickWand *process(JNIEnv *env, jbyteArray data, jobjectArray commands)
{
  MagickWand *wand = readImage(env, data);
  if (wand == NULL)
    return NULL;
  jsize count = commands != NULL ? (*env)->GetArrayLength(env, commands) : 0;
  char **args = calloc((size_t) count + 1, sizeof(char *));
  MagickBooleanType ok = MagickTrue;
  int jpeg = 0;
  jsize i;
  for (i = 0; i < count; i++)
  {
    jstring arg = (jstring) (*env)->GetObjectArrayElement(env, commands, i);
    const char *chars = arg != NULL ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    args[i] = strdup(chars != NULL ? chars : "");
    if (chars != NULL)
      (*env)->ReleaseStringUTFChars(env, arg, chars);
    (*env)->DeleteLocalRef(env, arg);
  }
// The value entries that follow a command; a missing one reads as empty.
#define NEXT (i + 1 < count ? args[++i] : "")
  for (i = 0; i < count && ok; i++)
  {
    const char *command = args[i];
    if (strcmp(command, "-exif") == 0)
      ok = MagickAutoOrientImage(wand);
    else if (strcmp(command, "-resize") == 0)
    {
      double size = atoi(NEXT);
      ok = fit(wand, size, size);
    }
    else if (strcmp(command, "-resizeBound") == 0)
    {
      // "width,height" written by Java as doubles, e.g. "800.0,600.0"
      char *end = NULL;
      double width = InterpretLocaleValue(NEXT, &end);
      double height = (end != NULL && *end == ',') ? InterpretLocaleValue(end + 1, NULL) : width;
      ok = fit(wand, width, height);
    }
    else if (strcmp(command, "-rotate") == 0)
    {
      PixelWand *background = NewPixelWand();
      PixelSetColor(background, "white");
      ok = MagickRotateImage(wand, background, InterpretLocaleValue(NEXT, NULL));
      DestroyPixelWand(background);
      MagickSetImagePage(wand, 0, 0, 0, 0);
    }
    else if (strcmp(command, "-flipHorizontal") == 0)
      ok = MagickFlopImage(wand);
    else if (strcmp(command, "-flipVertical") == 0)
      ok = MagickFlipImage(wand);
    else if (strcmp(command, "-bw") == 0)
      ok = tone(wand, 1, 1, 1);
    else if (strcmp(command, "-sepia") == 0)
      ok = tone(wand, 245 / 255.0, 225 / 255.0, 200 / 255.0);
    else if (strcmp(command, "-watermark") == 0)
    {
      const char *text = NEXT;
      int position = atoi(NEXT);
      double top = InterpretLocaleValue(NEXT, NULL);
      ok = watermark(wand, text, position, top, InterpretLocaleValue(NEXT, NULL));
    }
    else if (strcmp(command, "-jpeg") == 0)
      jpeg = 1;
  }
#undef NEXT
  for (i = 0; i < count; i++)
    free(args[i]);
  free(args);
  if (ok && jpeg)
    ok = MagickSetImageFormat(wand, "JPEG");
  if (!ok)
  {
    throwWandException(env, wand, "Cannot process image");
    DestroyMagickWand(wand);
    return NULL;
  }
  return wand;
}

/* A Java String from UTF-8 bytes; bytes that are no UTF-8 become U+FFFD instead of failing. */
static jstring newString(JNIEnv *env, const char *chars)
{
  jsize length = (jsize) strlen(chars);
  jbyteArray bytes = (*env)->NewByteArray(env, length);
  jclass cls = (*env)->FindClass(env, "java/lang/String");
  jstring charset = (*env)->NewStringUTF(env, "UTF-8");
  jstring result;
  (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) chars);
  result = (jstring) (*env)->NewObject(env, cls,
    (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V"), bytes, charset);
  (*env)->DeleteLocalRef(env, bytes);
  (*env)->DeleteLocalRef(env, charset);
  (*env)->DeleteLocalRef(env, cls);
  return result;
}

struct ExifMap
{
  JNIEnv *env;
  jobject map;
  jmethodID put;
};

static void putEntry(ExifEntry *entry, void *user)
{
  struct ExifMap *exif = user;
  JNIEnv *env = exif->env;
  char value[1024];
  const char *title = exif_tag_get_title_in_ifd(entry->tag, exif_entry_get_ifd(entry));
  if ((*env)->ExceptionCheck(env) || title == NULL
    || exif_entry_get_value(entry, value, sizeof value) == NULL)
    return;
  jstring key = newString(env, title), text = newString(env, value);
  jobject previous = (*env)->CallObjectMethod(env, exif->map, exif->put, key, text);
  if (!(*env)->ExceptionCheck(env))
    (*env)->DeleteLocalRef(env, previous);
  (*env)->DeleteLocalRef(env, key);
  (*env)->DeleteLocalRef(env, text);
}

/* The EXIF tags of a JPEG file's bytes as title -> value; empty when the data holds none. */
static jobject exifMap(JNIEnv *env, const unsigned char *data, size_t length)
{
  jclass cls = (*env)->FindClass(env, "java/util/HashMap");
  struct ExifMap exif = { env, NULL, NULL };
  ExifData *exifData;
  int ifd;
  exif.map = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
  exif.put = (*env)->GetMethodID(env, cls, "put",
    "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
  exifData = exif_data_new_from_data(data, (unsigned int) length);
  if (exifData != NULL)
  {
    // From the last IFD to the first, so that a tag of the main image (IFD 0) overwrites the
    // thumbnail's (IFD 1) of the same title.
    for (ifd = EXIF_IFD_COUNT - 1; ifd >= 0; ifd--)
      exif_content_foreach_entry(exifData->ifd[ifd], putEntry, &exif);
    exif_data_unref(exifData);
  }
  return exif.map;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
  MagickWandGenesis();
  return JNI_VERSION_1_8;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixdedor_common_imaging_IQImage_ProcessImage(JNIEnv *env,
  jclass cls, jstring libraryPath, jbyteArray data, jobjectArray commands)
{
  MagickWand *wand = process(env, data, commands);
  return wand != NULL ? writeImage(env, wand) : NULL;
}

/* Scales and centres the background to cover the image, then lays the image over it. */
static MagickBooleanType underlay(MagickWand *background, MagickWand *wand)
{
  double width = MagickGetImageWidth(wand), height = MagickGetImageHeight(wand);
  double scale = fmax(width / MagickGetImageWidth(background),
    height / MagickGetImageHeight(background));
  size_t w = (size_t) ceil(MagickGetImageWidth(background) * scale);
  size_t h = (size_t) ceil(MagickGetImageHeight(background) * scale);
  return MagickResizeImage(background, w, h, LanczosFilter, 1.0)
    && MagickCropImage(background, (size_t) width, (size_t) height, (ssize_t) (w - width) / 2,
      (ssize_t) (h - height) / 2)
    && MagickSetImagePage(background, 0, 0, 0, 0)
    && MagickCompositeImage(background, wand, OverCompositeOp, 0, 0);
}

/*
 * The processed image combined with a second one: laid over it as over a background (gravity
 * below 0), or with it laid over as a watermark, shrunk to fit, at the gravity given.
 */
static jbyteArray combine(JNIEnv *env, jbyteArray data, jbyteArray otherData, jint gravity,
  jobjectArray commands)
{
  MagickWand *wand = process(env, data, commands), *other, *result;
  MagickBooleanType ok;
  if (wand == NULL)
    return NULL;
  other = readImage(env, otherData);
  if (other == NULL)
  {
    DestroyMagickWand(wand);
    return NULL;
  }
  if (gravity < 0)
    ok = underlay(other, wand);
  else
    ok = fit(other, MagickGetImageWidth(wand), MagickGetImageHeight(wand))
      && MagickCompositeImageGravity(wand, other, OverCompositeOp, (GravityType) gravity);
  result = gravity < 0 ? other : wand;
  DestroyMagickWand(gravity < 0 ? wand : other);
  if (!ok)
  {
    throwWandException(env, result, "Cannot combine images");
    DestroyMagickWand(result);
    return NULL;
  }
  return writeImage(env, result);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixdedor_common_imaging_IQImage_ProcessImageAndApplyBackground(
  JNIEnv *env, jclass cls, jstring libraryPath, jbyteArray data, jbyteArray backgroundData,
  jobjectArray commands)
{
  return combine(env, data, backgroundData, -1, commands);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixdedor_common_imaging_IQImage_ProcessImageAndWatermark(
  JNIEnv *env, jclass cls, jstring libraryPath, jbyteArray data, jbyteArray watermarkData,
  jint gravity, jobjectArray commands)
{
  return combine(env, data, watermarkData, gravity, commands);
}

/* The processed image with the EXIF tags of the given data. */
JNIEXPORT jobject JNICALL Java_com_ixdedor_common_imaging_IQImage_ProcessImageAndGetExif(
  JNIEnv *env, jclass cls, jstring libraryPath, jbyteArray data, jobjectArray commands)
{
  MagickWand *wand = process(env, data, commands);
  jbyteArray image;
  jobject exif;
  jbyte *bytes;
  jclass result;
  if (wand == NULL || (image = writeImage(env, wand)) == NULL)
    return NULL;
  bytes = (*env)->GetByteArrayElements(env, data, NULL);
  exif = exifMap(env, (const unsigned char *) bytes, (size_t) (*env)->GetArrayLength(env, data));
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  result = (*env)->FindClass(env, "com/ixdedor/common/imaging/ProcessedImageData");
  if (result == NULL)
    return NULL;
  return (*env)->NewObject(env, result,
    (*env)->GetMethodID(env, result, "<init>", "([BLjava/util/HashMap;)V"), image, exif);
}

/* A black JPEG of the given size. */
JNIEXPORT jbyteArray JNICALL Java_com_ixdedor_common_imaging_IQImage_GetBlackImage(JNIEnv *env,
  jclass cls, jint width, jint height)
{
  MagickWand *wand = NewMagickWand();
  PixelWand *black = NewPixelWand();
  MagickBooleanType ok;
  PixelSetColor(black, "black");
  ok = width > 0 && height > 0 && MagickNewImage(wand, (size_t) width, (size_t) height, black)
    && MagickSetImageFormat(wand, "JPEG");
  DestroyPixelWand(black);
  if (!ok)
  {
    throwWandException(env, wand, "Cannot create black image");
    DestroyMagickWand(wand);
    return NULL;
  }
  return writeImage(env, wand);
}

/* Cuts an album spread into its left and right halves, each shrunk to fit maxresize, as JPEG. */
JNIEXPORT jobject JNICALL Java_com_ixdedor_common_imaging_IQImage_SplitandResize(JNIEnv *env,
  jclass cls, jstring libraryPath, jbyteArray data, jint maxresize)
{
  MagickWand *right = readImage(env, data), *left;
  size_t width, height, half;
  jbyteArray leftBytes, rightBytes;
  jclass split;
  if (right == NULL)
    return NULL;
  width = MagickGetImageWidth(right);
  height = MagickGetImageHeight(right);
  half = width / 2;
  left = CloneMagickWand(right);
  if (half == 0 || MagickCropImage(left, half, height, 0, 0) == MagickFalse
    || MagickCropImage(right, width - half, height, (ssize_t) half, 0) == MagickFalse
    || MagickSetImagePage(left, 0, 0, 0, 0) == MagickFalse
    || MagickSetImagePage(right, 0, 0, 0, 0) == MagickFalse
    || fit(left, maxresize, maxresize) == MagickFalse || fit(right, maxresize, maxresize) == MagickFalse
    || MagickSetImageFormat(left, "JPEG") == MagickFalse
    || MagickSetImageFormat(right, "JPEG") == MagickFalse)
  {
    throwWandException(env, right, "Cannot split image");
    DestroyMagickWand(left);
    DestroyMagickWand(right);
    return NULL;
  }
  leftBytes = writeImage(env, left);
  rightBytes = writeImage(env, right);
  if (leftBytes == NULL || rightBytes == NULL)
    return NULL;
  split = (*env)->FindClass(env, "com/ixdedor/common/imaging/SplitData");
  if (split == NULL)
    return NULL;
  return (*env)->NewObject(env, split, (*env)->GetMethodID(env, split, "<init>", "([B[B)V"),
    leftBytes, rightBytes);
}

/* The EXIF tags of an image file (GetExif(String); the byte[] overload is not called). */
JNIEXPORT jobject JNICALL Java_com_ixdedor_common_imaging_IQImage_GetExif__Ljava_lang_String_2(
  JNIEnv *env, jclass cls, jstring filePath)
{
  const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
  FILE *file = fopen(path, "rb");
  unsigned char *data = NULL;
  long length = -1;
  jobject map = NULL;
  char message[1024];
  if (file != NULL && fseek(file, 0, SEEK_END) == 0 && (length = ftell(file)) >= 0
    && fseek(file, 0, SEEK_SET) == 0 && (data = malloc((size_t) length + 1)) != NULL
    && fread(data, 1, (size_t) length, file) == (size_t) length)
    map = exifMap(env, data, (size_t) length);
  else
  {
    snprintf(message, sizeof message, "Cannot read file: %s", path);
    throwImageException(env, message);
  }
  if (file != NULL)
    fclose(file);
  free(data);
  (*env)->ReleaseStringUTFChars(env, filePath, path);
  return map;
}
