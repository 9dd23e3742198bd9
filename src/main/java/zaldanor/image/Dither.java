/*
 * Dithers an image in place to the eight-color RGBA palette with Floyd-Steinberg error diffusion,
 * and returns the same instance it was given.
 */
package zaldanor.image;

public final class Dither implements Transform {

  @Override
  public PixelImage apply(final PixelImage image) {
    final int w = image.getWidth();
    final int h = image.getHeight();

    // The working copy is indexed [y][x] and keeps channels unclamped, so error that builds up
    // over several neighbors is kept until toRGB clamps it.
    final RGBA[][] data = new RGBA[h][w];

    for (int y = 0; y < h; ++y) {
      for (int x = 0; x < w; ++x) {
        data[y][x] = new RGBA(image.getPixel(x, y));
      }
    }

    // Floyd-Steinberg error diffusion
    for (int y = 0; y < image.getHeight(); ++y) {
      for (int x = 0; x < image.getWidth(); ++x) {
        final RGBA out = data[y][x];
        final RGBA pal = RGBA.findClosestPaletteColor(out, RGBA.palette);
        image.setPixel(x, y, pal.toRGB());

        // The error covers every channel, alpha included; e.g. red 200 snapped to 255 gives -55,
        // and the right neighbor then gets (int)(-55*7/16) = -24.
        final RGBA err = out.sub(pal);
        if (x + 1 < w) {
          data[y][x + 1] = data[y][x + 1].add(err.mul(7. / 16.));
        }
        if (x - 1 >= 0 && y + 1 < h) {
          data[y + 1][x - 1] = data[y + 1][x - 1].add(err.mul(3. / 16.));
        }
        if (y + 1 < h) {
          data[y + 1][x] = data[y + 1][x].add(err.mul(5. / 16.));
        }
        if (x + 1 < w && y + 1 < h) {
          data[y + 1][x + 1] = data[y + 1][x + 1].add(err.mul(1. / 16.));
        }

      }
    }

    return image;
  }

}
