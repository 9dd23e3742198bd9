package zaldanor.zpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import zaldanor.image.PixelImage;

public class ZplDitheredGraphics extends ZplGraphics {

	public ZplDitheredGraphics(final PixelImage pixels) {
		super(pixels);
	}

	@Override
	public void writeTo(final OutputStream out, boolean inner) throws IOException {
		// (w + 7) / 8 rounds the row width up to whole bytes.
		final int widthAsBytes = (pixels.getWidth() + 7) / 8, bodySize = widthAsBytes * pixels.getHeight();
		out.write(getBodyHeader(inner, widthAsBytes, bodySize).getBytes());
		this.printBody(out);

		if (!inner) {
			out.write("^XZ".getBytes());
		}
	}

	public void printBody(final OutputStream out) throws IOException {
		final CompressedBitmapOutputStreamZpl zpl = new CompressedBitmapOutputStreamZpl(out);
		getDitheredImage(this.pixels, zpl);
		zpl.flush();
	}

	@Override
	public String getZplCode(boolean inner) throws IOException {
		final ByteArrayOutputStream imageData = new ByteArrayOutputStream(pixels.getWidth() * pixels.getHeight());
		writeTo(imageData, inner);
		return new String(imageData.toByteArray());
	}

	public static void getDitheredImage(final PixelImage pixels, final OutputStream out) throws IOException {
		getDitheredImage(pixels.getWidth(), pixels.getHeight(), pixels, out);
	}

	/**
	 * Floyd-Steinberg dithering of the image into rows of one bit per pixel,
	 * written to out.
	 * 
	 * @param w
	 * @param h
	 * @param imageChannels
	 * @param out
	 * @throws IOException
	 */
	protected static void getDitheredImage(final int w, final int h, final PixelImage imageChannels, final OutputStream out) throws IOException {
		// Only two rows are live at a time; getRow must handle index h and h + 1, which the last
		// iterations ask for.
		int[] crtLine = imageChannels.getRow(0), nextLine = imageChannels.getRow(1);
		int imageWidth = w;
		int cntWidth = w / 8, rottenWidth = w % 8;/* 8 -> 1 byte, 7 -> 0 bytes, 15 -> 1 byte */
		int outWidth = cntWidth + (rottenWidth == 0 ? 0 : 1);
		/* leftShiftCount = 0 -> 0 rotten bits, 7 -> 1 bit, 1 -> 7 bits */
		int leftShiftCount = 8 - rottenWidth;
		if (leftShiftCount == 8) {
			leftShiftCount = 0;
		}

		byte[] out_line_data = new byte[outWidth];// each bit represents one pixel
		/* convert to 8 bit pixel colors */
		for (int x = 0; x < imageWidth; x++) {
			crtLine[x] = convertByteToGrayscale(crtLine[x]);
		}

		byte split_sum = 0;
		int out_pos_x = 0;
		for (int y = 0; y < h; y++) {
			// reset out array
			for (int x = 0; x < out_line_data.length; x++) {
				out_line_data[x] = 0;
			}

			for (int x = 0; x < imageWidth; x++) {
				if (x % 8 == 0) {
					split_sum = (byte) 0b10000000;
				}
				int conv = crtLine[x];
				out_pos_x = x / 8;

				// Grey at or above 128 (light) sets the bit, below it leaves it clear;
				// CompressedBitmapOutputStreamZpl inverts the bits, so dark pixels print black.
				int set = conv >= 128 ? 0xFF : 0;
				out_line_data[out_pos_x] |= (split_sum & set);
				// Quantisation error carried to neighbours: 200 gives 200 - 255 = -55.
				int d = (conv - (set & 255));

				// spread the error to the neighbouring pixels
				if (x < imageWidth - 1) {
					crtLine[x + 1] += (7 * d) / 16;
				}
				if (x > 0 && y < h - 1) {
					nextLine[x - 1] += (3 * d) / 16;
				}
				if (y < h - 1) {
					if (x == 0) {
						// Next-row pixels are converted to grey just before their first use, since
						// the row arrives as raw colours.
						nextLine[x] = convertByteToGrayscale(nextLine[x]);
					}
					nextLine[x] += (5 * d) / 16;
				}
				if (y < h - 1 && x < imageWidth - 1) {
					nextLine[x + 1] = convertByteToGrayscale(nextLine[x + 1]);
					nextLine[x + 1] += d / 16;
				}

				// Moves the mask to the next lower bit for the next pixel in the same byte.
				split_sum = (byte) ((splitSum(split_sum & 0xFF)));
			}

			// set the padding bits of the last byte
			out_line_data[out_pos_x] |= (0xFF >>> (8 - leftShiftCount));

			out.write(out_line_data);

			int[] swapLine = imageChannels.getRow(y + 2);
			crtLine = nextLine;
			nextLine = swapLine;
		}

	}

	/**
	 * Converts an RGB color to a 0-255 grayscale intensity.
	 * 
	 * @param color
	 * @return
	 */
	public static int convertByteToGrayscale(int color) {
		int r = (color & 0xFF0000) >>> 16, g = (color & 0x00FF00) >>> 8, b = (color & 0x0000FF);
		int gray = (r * 30 + g * 59 + b * 11) / 100;
		// Clamps to 0..255, for example for values pushed out of range by diffused error.
		return gray <= 255 ? (gray >= 0 ? gray : 0) : 255;
	}

	private static int splitSum(int acum) {
		return acum >>> 1;
	}

	public PixelImage image() {
		return pixels;
	}

}
