/*
 * Backs PixelImage with an AWT BufferedImage; file and stream input go through ImageIO, pixel
 * access uses packed ARGB through getRGB and setRGB, and scaling redraws into a new image.
 */
package zaldanor.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PixelImageSwing extends PixelImage {

  public final BufferedImage image;

  public PixelImageSwing(final File file) throws IOException {
    // ImageIO.read returns null when no registered reader accepts the input, and this constructor
    // stores whatever it returns.
    this(ImageIO.read(file));
  }

  public PixelImageSwing(final InputStream stream) throws IOException {
    this(ImageIO.read(stream));
  }

  public PixelImageSwing(final int[][] data) {
    // A gray-only image: setRGB turns each color into a single gray level, so getPixel later
    // returns gray values; data must be non-empty.
    image = new BufferedImage(data[0].length, data.length, BufferedImage.TYPE_BYTE_GRAY);
    for (int y = 0; y < data.length; y++) {
      final int[] row = data[y];
      for (int x = 0; x < row.length; x++) {
        image.setRGB(x, y, row[x]);
      }
    }
  }

  public PixelImageSwing(final BufferedImage image) {
    this.image = image;
  }

  @Override
  public int getPixel(final int x, final int y) {
    return image.getRGB(x, y);
  }

  @Override
  public void setPixel(final int x, final int y, final int pixel) {
    image.setRGB(x, y, pixel);
  }

  @Override
  public PixelImage scale(final int w, final int h) {
    // As on Android: no positive size leaves the image as it is.
    if (w <= 0 || h <= 0) {
      return this;
    }
    // A file's custom type can't make a new image, which then takes ARGB.
    final int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
    final BufferedImage big = new BufferedImage(w, h, type);
    final Graphics2D g = big.createGraphics();
    // Drawing at the target size stretches the source to w by h without keeping its aspect ratio.
    g.drawImage(image, 0, 0, w, h, null);
    g.dispose();
    return new PixelImageSwing(big);
  }

  @Override
  public int getHeight() {
    return image.getHeight();
  }

  @Override
  public int getWidth() {
    return image.getWidth();
  }
}
