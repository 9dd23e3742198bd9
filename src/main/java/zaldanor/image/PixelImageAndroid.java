/*
 * Backs PixelImage with an Android Bitmap: each constructor either leaves a bitmap in place or
 * throws, pixel reads, writes and sizes go straight to it, and scaling builds a new wrapper.
 */
package zaldanor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PixelImageAndroid extends PixelImage {

  /**
   * Exposed directly, so outside writes change the pixels this image reports.
   */
  public final Bitmap bitmap;

  public PixelImageAndroid(final Bitmap bitmap) {
    if (bitmap == null) {
      throw new IllegalArgumentException("bitmap arg cannot be null");
    }
    this.bitmap = bitmap;
  }

  public PixelImageAndroid(final File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("image path arg cannot be null");
    }
    // decodeFile returns null when the file can't be decoded, and that null becomes an IOException
    // here.
    this.bitmap = BitmapFactory.decodeFile(file.toString());
    if (this.bitmap == null) {
      throw new IOException("unknown image type");
    }
  }

  public PixelImageAndroid(final InputStream stream) throws IOException {
    bitmap = BitmapFactory.decodeStream(stream);
    if (this.bitmap == null) {
      throw new IOException("unknown image type");
    }
  }

  public PixelImageAndroid(final int[][] data) {
    // The width comes from the first row, so data must be non-empty; ARGB_8888 keeps all four
    // channels of each value.
    this.bitmap = Bitmap.createBitmap(data[0].length, data.length, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < data.length; y++) {
      final int[] row = data[y];
      for (int x = 0; x < row.length; x++) {
        this.bitmap.setPixel(x, y, row[x]);
      }
    }
  }

  @Override
  public int getPixel(final int x, final int y) {
    return this.bitmap.getPixel(x, y);
  }

  @Override
  public void setPixel(final int x, final int y, final int pixel) {
    this.bitmap.setPixel(x, y, pixel);
  }

  @Override
  public int getHeight() {
    return this.bitmap.getHeight();
  }

  @Override
  public int getWidth() {
    return this.bitmap.getWidth();
  }

  @Override
  public PixelImage scale(final int w, final int h) {
    // Both sizes must be positive, otherwise the image comes back unscaled; the true flag asks for
    // filtered scaling.
    if (w > 0 && h > 0) {
      return new PixelImageAndroid(Bitmap.createScaledBitmap(this.bitmap, w, h, true));
    }
    return this;
  }

  /**
   * Works on the argument, not on this image's bitmap: it copies the argument as a mutable
   * ARGB_8888 bitmap and sets each pixel to black or white, leaving the argument unchanged.
   */
  public Bitmap toBinary(final Bitmap bmpOriginal) {
    final int height = bmpOriginal.getHeight();
    final int width = bmpOriginal.getWidth();

    final Bitmap bmpBinary = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

    for (int x = 0; x < width; ++x) {
      for (int y = 0; y < height; ++y) {
        //get one pixel color
        final int pixel = bmpOriginal.getPixel(x, y);

        // only the red channel is used as the intensity
        final int r = Color.red(pixel);

        //if r is low it means it is dark (black)
        if (r < 127) {
          bmpBinary.setPixel(x, y, Color.BLACK);
        } else {
          bmpBinary.setPixel(x, y, Color.WHITE);
        }
      }
    }
    return bmpBinary;
  }

}
