/*
 * Base for platform images: subclasses supply size, pixel access and scaling, and the helpers here
 * build on those calls to filter pixels in place, binarize pixels by a gray sum, copy rows or the
 * whole grid, and work out a resize width. The static of factories pick the Swing or Android
 * subclass from Platform.get().
 */
package zaldanor.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import juno.Platform;

public abstract class PixelImage {

  /**
   * Compared with gray(), which sums three 8-bit channels into 0..765; the default is 384.
   */
  private int blacknessLimit = 3 * 256 / 2;

  public abstract int getHeight();

  public abstract int getPixel(int x, int y);

  public abstract void setPixel(int x, int y, int pixel);

  public abstract int getWidth();

  public abstract PixelImage scale(int w, int h);

/**
 * Hands this image to the transform; Dither modifies this instance and returns it.
 */
public PixelImage transform(final Transform t) {
    return t.apply(this);
  }

  public void filter(final Filter filter) {
    final int width = this.getWidth();
    final int height = this.getHeight();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        this.setPixel(x, y, filter.pixel(this.getPixel(x, y)));
      }
    }
  }

  /**
   * Gives '0' only for pixels lighter than the limit, so a gray sum equal to the limit counts as
   * '1'.
   */
  public char toBinaryChar(final int pixel) {
    return this.gray(pixel) > this.blacknessLimit ? '0' : '1';
  }

  /**
   * The threshold is compared with the three-channel sum, not an average; 1 means dark.
   */
  public byte toBinary(final int pixel, final int threshold) {
    return (byte) (this.gray(pixel) < threshold ? 1 : 0);
  }

  public byte toBinary(final int pixel) {
    return this.toBinary(pixel, 127);
  }

  public int gray(final int pixel) {
    return (pixel >> 16 & 0xFF) +
        (pixel >> 8 & 0xFF) +
        (pixel & 0xFF);
  }

  public int getBlackLimit() {
    return this.blacknessLimit;
  }

  public PixelImage setBlacknessLimitPercentage(final int percentage) {
    // Scales the percentage onto a 0..768 range; 50 gives 384, the same as the default.
    this.blacknessLimit = percentage * 768 / 100;
    return this;
  }

  public int[] getRow(final int row) {
    // Rows at or past the height return null; negative rows reach getPixel unchecked.
    if (row >= getHeight()) {
      return null;
    }
    final int width = getWidth();
    final int[] bits = new int[width];
    for (int x = 0; x < width; x++) {
      bits[x] = this.getPixel(x, row);
    }
    return bits;
  }

  public int[][] pixeles() {
    final int width = this.getWidth();
    final int height = this.getHeight();
    final int[][] pixels = new int[height][width];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        pixels[y][x] = getPixel(x, y);
      }
    }
    return pixels;
  }

  public static PixelImage of(final int[][] data) {
    final Platform os = Platform.get();
    if (os instanceof Platform.JavaSwing) {
      return new PixelImageSwing(data);
    } else if (os instanceof Platform.Android) {
      return new PixelImageAndroid(data);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  public static PixelImage of(final InputStream stream) throws IOException {
    final Platform os = Platform.get();
    if (os instanceof Platform.JavaSwing) {
      return new PixelImageSwing(stream);
    } else if (os instanceof Platform.Android) {
      return new PixelImageAndroid(stream);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  public static PixelImage of(final File imagePath) throws IOException {
    final Platform os = Platform.get();
    if (os instanceof Platform.JavaSwing) {
      return new PixelImageSwing(imagePath);
    } else if (os instanceof Platform.Android) {
      return new PixelImageAndroid(imagePath);
    } else {
      throw new RuntimeException("Platform not supported");
    }
  }

  /**
   * Returns a width only: with both zero the image width, with only w zero the width that keeps
   * the aspect ratio for h (200x100 at h=50 gives 100), with only h zero w itself, otherwise w
   * shrunk to fit h (200x100 into 300x100 gives 200).
   */
  public static int getResizedDimension(final int w, final int h, final int imageW, final int imageH) {
    int width = w;
    if (w == 0 && h == 0) {
      return imageW;
    } else if (w == 0) {
      return (int) (imageW * ((double) h / (double) imageH));
    } else if (h == 0) {
      return w;
    } else {
      final double ratio = (double) imageH / (double) imageW;
      if ((w * ratio) > h) {
        width = (int) (h / ratio);
      }
    }
    return width;
  }
}
