/*
 * Turns one PixelImage into another; PixelImage.transform forwards to it.
 */
package zaldanor.image;

public interface Transform {

  PixelImage apply(PixelImage image);
}
