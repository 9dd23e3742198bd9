/*
 * Maps one packed pixel value to another; PixelImage.filter applies it to each pixel.
 */
package zaldanor.image;

public interface Filter {

  int pixel(int pixel);

}
