/*
 * Holds a color as four separate int channels that arithmetic leaves unclamped, so error diffusion
 * can carry values below 0 or above 255; toRGB clamps them and packs them back into an ARGB int.
 */
package zaldanor.image;

public class RGBA {
  /**
   * The eight corners of the RGB cube, all fully opaque.
   */
  public final static RGBA[] palette = {
      new RGBA(000, 000, 000),
      new RGBA(000, 000, 255),
      new RGBA(000, 255, 000),
      new RGBA(000, 255, 255),
      new RGBA(255, 000, 000),
      new RGBA(255, 000, 255),
      new RGBA(255, 255, 000),
      new RGBA(255, 255, 255), };
  int r, g, b, a;

  public RGBA(final int argb) {
    this.a = alpha(argb);
    this.r = red(argb);
    this.g = green(argb);
    this.b = blue(argb);
  }

  public RGBA(final int r, final int g, final int b, final int a) {
    this.r = r;
    this.g = g;
    this.b = b;
    this.a = a;
  }

  public RGBA(final int r, final int g, final int b) {
    this(r, g, b, 255);
  }

  public RGBA add(final RGBA in) {
    return new RGBA(r + in.r, g + in.g, b + in.b, a + in.a);
  }

  public RGBA sub(final RGBA in) {
    return new RGBA(r - in.r, g - in.g, b - in.b, a - in.a);
  }

  public RGBA mul(final double d) {
    // The cast truncates toward zero, so -55 * 7/16 gives -24, not -25.
    return new RGBA((int) (r * d), (int) (g * d), (int) (b * d), (int) (a * d));
  }

  /**
   * Squared distance over all four channels, alpha included, with no square root since only the
   * ordering is used.
   */
  public int diff(final RGBA i) {
    final int dr = i.r - r, dg = i.g - g, db = i.b - b, da = i.a - a;
    return dr * dr + dg * dg + db * db + da * da;
  }

  public int clamp(final int i) {
    return Math.max(0, Math.min(255, i));
  }

  public int toRGB() {
    return toRGB(clamp(r), clamp(g), clamp(b), clamp(a));
  }

  public static int toRGB(final int r, final int g, final int b, final int a) {
    return (r & 0xff) << 16 | (a & 0xff) << 24 | (g & 0xff) << 8 | (b & 0xff) << 0;
  }

  public static int red(final int argb) {
    return (argb >> 16) & 0xFF;
  }

  public static int green(final int argb) {
    return (argb >> 8) & 0xFF;
  }

  public static int blue(final int argb) {
    return (argb & 0xFF);
  }

  public static int alpha(final int argb) {
    return (argb >> 24) & 0xFF;
  }

  /**
   * Among ties the earliest entry is kept, since only a strictly smaller distance replaces it;
   * e.g. (200,40,30) is 5525 from red against 42500 from black, and red is nearest. An empty
   * palette throws.
   */
  public static RGBA findClosestPaletteColor(final RGBA c, final RGBA[] palette) {
    RGBA closest = palette[0];
    for (final RGBA n : palette) {
      if (n.diff(c) < closest.diff(c)) {
        closest = n;
      }
    }
    return closest;
  }

}
