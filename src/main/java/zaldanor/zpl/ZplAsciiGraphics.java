/*
 * Turns a PixelImage into ASCII hex data for a ^GFA graphic field, one hex row per pixel row,
 * optionally run-length compressed by ZplAsciiCompressed, and can turn such data back into an
 * image. getZplCode puts the header from ZplGraphics before the data; zplToImage reverses the
 * steps by uncompressing, expanding each hex digit to four bits and painting pixels.
 */
package zaldanor.zpl;

import java.io.IOException;
import java.math.BigInteger;

import zaldanor.image.PixelImage;

public class ZplAsciiGraphics extends ZplGraphics {

	private boolean compressHex = true;

	public ZplAsciiGraphics(final PixelImage pixels) {
		super(pixels);
	}

	@Override
	public String getZplCode(boolean inner) throws IOException {
		// Each row is rounded up to whole bytes: a width of 20 gives 2 + 1 = 3 bytes, so a height
		// of 10 gives a body of 30 bytes.
		final int widthAsBytes = (pixels.getWidth() / 8) + (pixels.getWidth() % 8 == 0 ? 0 : 1), bodySize = widthAsBytes * pixels.getHeight();
		final StringBuilder sb = new StringBuilder();

		sb.append(getBodyHeader(inner, widthAsBytes, bodySize));
		String imageAscii = getImageAscii(pixels.getWidth(), pixels.getHeight());

		if (compressHex) {
			// compressHex finds row boundaries by the '\n' that getImageAscii writes after every
			// row.
			imageAscii = ZplAsciiCompressed.compressHex(widthAsBytes, imageAscii);
		}
		sb.append(imageAscii);
		if (!inner) {
			sb.append("^XZ");
		}

		return sb.toString();
	}

	public String getImageAscii(final int width, final int height) {
		final StringBuilder sb = new StringBuilder();
		final char[] eightCharArray = new char[] {'0', '0', '0', '0', '0', '0', '0', '0',};
		int charCounter = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int pixel = pixels.getPixel(j, i);
				eightCharArray[charCounter] = pixels.toBinaryChar(pixel);
				charCounter++;

				// When a row ends with fewer than eight pixels, the unused positions keep the '0'
				// set by clearCharArray, so the last byte is padded with zero bits on the right.
				if (charCounter == 8 || j == width - 1) {
					// eight characters representing binary data ie 0101110 get converted from
					// 0 - .. 255 decimal to 00 to FF hex codes
					sb.append(fourByteBinary(new String(eightCharArray)));
					clearCharArray(eightCharArray);
					charCounter = 0;
				}
			}

			sb.append("\n");
		}

		return sb.toString();
	}

	private static final void clearCharArray(final char[] characters) {
		for (int i = 0; i < characters.length; i++) {
			characters[i] = '0';
		}
	}

	public String fourByteBinary(final String binaryValue) {

		// Every byte becomes two hex digits: "00001010" parses to 10 and becomes "0A", while
		// "11110000" gives 240 and becomes "F0".
		int n = Integer.parseInt(binaryValue, 2);
		if (n > 15) {
			return Integer.toString(n, 16).toUpperCase();
		} else
			return "0" + Integer.toString(n, 16).toUpperCase();
	}

	/**
	 * Only compress data. Does not compress the ^GFA command.
	 * 
	 * @param compressHex
	 *            default true
	 */
	public ZplAsciiGraphics setCompressHex(boolean compressHex) {
		this.compressHex = compressHex;
		return this;
	}

	public static CharSequence dataHexToBinary(final CharSequence hexData) {
		final StringBuilder ret = new StringBuilder();
		for (int i = 0; i < hexData.length(); i++) {
			final char c = hexData.charAt(i);
			if (c == '\n') {
				ret.append(c);
			} else {
				ret.append(hexToBinary(String.valueOf(c), 4));
			}
		}
		return ret;
	}

	private static String hexToBinary(final String hexVal, final int paddedByteWidth) {
		// Each hex digit is padded to four bits, e.g. "5" gives "101" and then "0101".
		String binary = (new BigInteger(hexVal, 16)).toString(2);
		final int binaryLen = binary.length();
		if (binaryLen < paddedByteWidth) {
			final int zerosNeeded = paddedByteWidth - binary.length();
			final StringBuilder sb = new StringBuilder(binaryLen + zerosNeeded);
			for (int i = 0; i < zerosNeeded; i++) {
				sb.append(0);
			}
			binary = sb.append(binary).toString();
		}
		return binary;
	}

	public static PixelImage zplToImage(int bodySize, int widthAsBytes, String zplGraphicsAsciiFormat) throws IOException {
		// Height is derived from the byte totals, e.g. 30 / 3 = 10 rows; each '\n' in the expanded
		// data moves to the next row of data.
		final int height = bodySize / widthAsBytes;
		CharSequence unCompressHex = ZplAsciiCompressed.unCompressHex(widthAsBytes, zplGraphicsAsciiFormat);
		CharSequence binary = dataHexToBinary(unCompressHex);
		int[][] data = new int[height][widthAsBytes * 8];

		int x = 0, y = 0;

		for (int i = 0; i < binary.length(); i++) {
			char c = binary.charAt(i);
			if (c == '\n') {
				y++;
				x = 0;
			} else {
				// white for 0, black for 1
				int pixel = c == '0' ? 0xFFFFFFFF : 0xFF000000;
				data[y][x] = pixel;
				x++;
			}
		}

		return PixelImage.of(data);
	}
}
