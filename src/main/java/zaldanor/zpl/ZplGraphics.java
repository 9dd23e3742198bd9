/*
 * Builds the ^GFA header shared by the graphic subclasses, each of which supplies getZplCode.
 */
package zaldanor.zpl;

import java.io.IOException;
import java.io.OutputStream;

import zaldanor.image.PixelImage;

/**
 * Writes an image as a ZPL ^GFA graphic field.
 */
public abstract class ZplGraphics {

	protected Integer x, y;
	public final PixelImage pixels;

	public ZplGraphics(final PixelImage pixels) {
		this.pixels = pixels;
	}

	public void setPoint(Integer x, Integer y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * With inner false the header opens its own label with ^XA, and ^FO appears only when both
	 * coordinates are set. For 3 bytes per row and 30 in total it ends "^GFA,30,30,3," so the data
	 * follows the comma.
	 */
	public String getBodyHeader(boolean inner, int bytesPerRow, int totalBytes) {

		final StringBuilder sb = new StringBuilder();

		if (!inner) {
			sb.append("^XA");
		}
		if (x != null && y != null) {
			sb.append("^FO").append(x).append(",").append(y);
		}
		sb.append("^GFA");
		sb.append(",").append(totalBytes);
		sb.append(",").append(totalBytes);
		sb.append(",").append(bytesPerRow);
		sb.append(",");

		return sb.toString();
	}

	public void writeTo(final OutputStream out, final boolean inner) throws IOException {
		String asciizpl = getZplCode(inner);
		// OutputStream.write(int) keeps only the low eight bits of each char.
		for (int i = 0; i < asciizpl.length(); i++) {
			out.write(asciizpl.charAt(i));
		}
	}

	public abstract String getZplCode(final boolean inner) throws IOException;

}
