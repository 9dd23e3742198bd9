package zaldanor.zpl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns bitmap rows into the compressed ASCII hex data of a ZPL ^GFA field. Each write(byte[]) is
 * one row, given with bit 1 = light pixel (and padding); the bits are inverted so that ZPL prints
 * a black dot for each dark pixel. flush() writes the data to the wrapped stream.
 */
public class CompressedBitmapOutputStreamZpl extends OutputStream {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final OutputStream out;
	private final StringBuilder hex = new StringBuilder();
	private int bytesPerRow;

	public CompressedBitmapOutputStreamZpl(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) {
		// Inverted so a 1 bit prints a dot, e.g. input 0xF0 is written as "0F".
		int v = ~b & 0xFF;
		hex.append(HEX[v >>> 4]).append(HEX[v & 0x0F]);
	}

	@Override
	public void write(byte[] row, int off, int len) {
		for (int i = off; i < off + len; i++) {
			// The byte is sign-extended here, but ~b & 0xFF keeps only its 8 bits.
			write(row[i]);
		}
		// A newline ends each row in the hex text given to compressHex.
		hex.append('\n');
		// Only the last row's length is kept, so every row must have the same width.
		bytesPerRow = len;
	}

	@Override
	public void flush() throws IOException {
		if (hex.length() > 0) {
			// All buffered rows go out as one block. The buffer is cleared only after the write
			// succeeds.
			out.write(ZplAsciiCompressed.compressHex(bytesPerRow, hex.toString()).getBytes());
			hex.setLength(0);
		}
		out.flush();
	}
}
