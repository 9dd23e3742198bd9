/*
 * Encodes a PixelImage as a compressed ZPL graphic: getData packs the pixels into bytes row by
 * row, deflate compresses them, and the result is Base64-encoded and followed by a CRC of that
 * text. getZplCode puts these after the inherited header, and adds the closing command only for a
 * full label.
 */
package zaldanor.zpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import juno.io.IOUtils;

import zaldanor.image.PixelImage;
import zaldanor.utils.Base64;

public class ZplLibGraphics extends ZplGraphics {
	public ZplLibGraphics(PixelImage pixels) {
		super(pixels);
	}
	
	// CRC-16 with polynomial 0x1021 over the low byte of each character
	public static String getCRCHexString(final String base) {
		int len = base.length();
		int crc = 0;
		
		for (int i = 0; i < len; i++) {
			byte b = (byte) base.charAt(i);
			
			// Bits enter most significant first. The polynomial is applied when the outgoing bit
			// 15 differs from the input bit, and bits shifted above 16 are masked off only at the
			// end.
			for (int j = 0; j < 8; j++) {
				boolean bit = ((b >> (7 - j) & 1) == 1),
						c15 = ((crc >> 15 & 1) == 1);
				
				crc = crc << 1;
				
				if (c15 ^ bit) crc = crc ^ 0x1021;
			}
		}
		
		// Always four digits: the printer rejects a shorter CRC.
		return String.format("%04x", crc & 0xffff);
	}
	
	public byte[] getData(int imageWidth, int imageHeight) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(imageWidth * imageHeight);
		char[] bits = { '0', '0', '0', '0', '0', '0', '0', '0' };
		int bitIndex = 0;
		
		for (int y = 0; y < imageHeight; y++) {
			for (int x = 0; x < imageWidth; x++) {
				int color = pixels.getPixel(x, y);
				
				bits[bitIndex] = pixels.toBinaryChar(color);
				bitIndex++;
				
				// A byte is written after eight pixels or at the last column, so every row starts
				// on a byte boundary. Unfilled low bits stay '0' because the array is cleared
				// after each write.
				if (bitIndex == 8 || x == imageWidth - 1) {
					out.write(bitsToByte(new String(bits)));
					
					clearArray(bits);
					bitIndex = 0;
				}
			}
		}
		
		return out.toByteArray();
	}
	
	public int bitsToByte(String bits) {
		return Integer.parseInt(bits, 2);
	}
	
	private final static void clearArray(char[] array) {
		for (int i = 0; i < array.length; i++) array[i] = '0';
	}
	
	public byte[] deflate(byte[] in) throws IOException {
		DeflaterOutputStream stream = null;
		
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
			stream = new DeflaterOutputStream(out);
			stream.write(in, 0, in.length);
			// finish must run before toByteArray, or the deflater's buffered tail would be missing
			// from the output.
			stream.finish();
			
			return out.toByteArray();
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	@Override
	public String getZplCode(boolean bodyOnly) throws IOException {
		int width = pixels.getWidth();
		int height = pixels.getHeight();
		byte[] data = getData(width, height);
		
		String deflated = Base64.encode(deflate(data));
		String crc = getCRCHexString(deflated);
		
		// Every row holds the same number of bytes, so this division is exact. A zero height makes
		// it throw.
		int bpr = data.length / height;
		// The total counts each row's padding: a 10x3 image holds 6 bytes.
		int bytes = data.length;
		
		StringBuilder b = new StringBuilder();
		
		b.append(getBodyHeader(bodyOnly, bpr, bytes));
		
		b.append(":Z64:");
		b.append(deflated);
		b.append(":");
		b.append(crc);
		
		if (! bodyOnly) {
			b.append("^XZ");
		}
		
		return b.toString();
	}
}
