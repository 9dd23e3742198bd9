package zaldanor.zpl;

public class ZplAsciiCompressed {

	/**
	 * Parallel to charVal: entry i of each array is the same repeat count and its letter; counts 1
	 * to 19 and the multiples of 20 up to 400 are covered.
	 */
	private static final int[] intVal = {400, 380, 360, 340, 320, 300, 280, 260, 240, 220, 200, 180, 160, 140, 120, 100, 80, 60, 40, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
	private static final char[] charVal = {'z', 'y', 'x', 'w', 'v', 'u', 't', 's', 'r', 'q', 'p', 'o', 'n', 'm', 'l', 'k', 'j', 'i', 'h', 'g',//
			'Y', 'X', 'W', 'V', 'U', 'T', 'S', 'R', 'Q', 'P', 'O', 'N', 'M', 'L', 'K', 'J', 'I', 'H', 'G'};

	// Returns the repetition count of a compression character, or 0 if the
	// character is not one.
	public static int intVal(char charZplAsciiCompressed) {
		for (int i = 0; i < charVal.length; i++) {
			if (charVal[i] == charZplAsciiCompressed) {
				return intVal[i];
			}
		}
		return 0;
	}

	// Given a repetition count, returns the character among 'G'..'Y' and
	// 'g'..'y' which represents it, or '\0' if there is none.

	public static char charVal(int rep) {
		for (int i = 0; i < intVal.length; i++) {
			if (intVal[i] == rep) {
				return charVal[i];
			}
		}
		return '\0';
	}

	// Given a string of hexadecimal graphic data, returns the string argument
	// compressed using Zebra's compression algorithm.

	public static String compressHex(final int bytesPerLine, final String hexString) {
		final StringBuilder compressed = new StringBuilder();
		// Each byte is two hex digits, so a full row holds bytesPerLine * 2 characters.
		int lastCharArpSize = bytesPerLine * 2;
		StringBuilder lastCharArp = new StringBuilder();
		// The input must be non-empty and every row must end with '\n'; the last row is only
		// emitted when its '\n' is reached.
		char lastValue = hexString.charAt(0);
		int arp = 1;
		boolean endOfRowFound = false;
		String lastLine = null;
		for (int i = 1; i < hexString.length(); i++) {

			// the first character after the end of a row starts a new run.
			if (endOfRowFound) {
				lastValue = hexString.charAt(i);
				endOfRowFound = false;
				// Skips the run counting for the first char of a row, so runs never span rows.
				continue;
			}

			if (hexString.charAt(i) == '\n') {
				// a full row of 0's becomes ',', a full row of F's becomes '!',
				// and a row equal to the previous one becomes ':'.
				if (arp >= lastCharArpSize && lastValue == '0') {
					lastCharArp.append(",");
				} else if (arp >= lastCharArpSize && lastValue == 'F') {
					lastCharArp.append("!");
				} else if (arp > 20) {// compress
					int repFactor = (arp / 20) * 20;
					lastCharArp.append(charVal(repFactor));
					if (arp % 20 != 0) {
						lastCharArp.append(charVal(arp % 20));// append
																// remainder
					}
					lastCharArp.append(lastValue);
				} else {// just append the last repetition and value
					lastCharArp.append(charVal(arp));
					lastCharArp.append(lastValue);
				}

				final String lastLineCompressed = lastCharArp.toString();
				// Compared with the previous compressed row, so a repeated row costs one ':'.
				if (lastLineCompressed.equals(lastLine)) {
					compressed.append(":");
				} else {
					compressed.append(lastLineCompressed);
				}

				lastCharArp.setLength(0);
				lastLine = lastLineCompressed;

				endOfRowFound = true;
				arp = 1;

			} else {
				// just count up the number of equal characters in a row.
				if (lastValue == hexString.charAt(i)) {
					arp++;
				} else {
					// done counting consecutive occurrences of a character.
					if (arp > 20) {// compress appending the maximum multiple of
									// 20 that will fit
						int repFactor = (arp / 20) * 20;
						lastCharArp.append(charVal(repFactor));
						if (arp % 20 != 0) {
							lastCharArp.append(charVal(arp % 20));// append
																	// remainder
						}
						lastCharArp.append(lastValue);// char repeated
					} else {// just append the last repetition and value
						lastCharArp.append(charVal(arp));
						lastCharArp.append(lastValue);
					}
					// store current char
					lastValue = hexString.charAt(i);
					arp = 1;
				}
			}
		}

		return compressed.toString();
	}

	//
	// Given a string of ASCII hexadecimal graphic data compressed with Zebra's
	// compression algorithm, returns it uncompressed, one row per line.

	public static CharSequence unCompressHex(final int bytesPerLine, final String hexString) {
		final StringBuilder uncompressed = new StringBuilder();
		final int lastCharArpSize = bytesPerLine * 2;
		StringBuilder lastCharArp = new StringBuilder(lastCharArpSize);
		String lastLine = null;
		boolean endOfRowFound = false;
		int arp = 0;
		// Repeat letters add up, so a 40 letter followed by a 7 letter repeats the next value 47
		// times.
		for (int i = 0; i < hexString.length(); i++) {
			final char lastValue = hexString.charAt(i);

			int count = intVal(lastValue);
			if (count > 0) {// count up the number of consecutive
							// repetitions.
				arp += count;
				continue;
			} else if (',' == lastValue) {
				// fill the rest of the row with zeros
				for (int j = lastCharArp.length(); j < lastCharArpSize; j++) {
					lastCharArp.append('0');
				}
				endOfRowFound = true;

			} else if ('!' == lastValue) {
				// fill the rest of the row with ones
				for (int j = lastCharArp.length(); j < lastCharArpSize; j++) {
					lastCharArp.append('F');
				}
				endOfRowFound = true;

			} else if (':' == lastValue) {
				// the previous line
				uncompressed.append(lastLine).append('\n');

			} else {
				// append the last repeated value the specified number of times.
				if (arp == 0) {
					arp = 1;
				}
				for (int j = 1; j <= arp; j++) {
					lastCharArp.append(lastValue);
					// A row is closed as soon as it reaches full width, so a run can continue into
					// the next row.
					if (lastCharArp.length() >= lastCharArpSize) {
						lastLine = lastCharArp.toString();
						lastCharArp.setLength(0);

						uncompressed.append(lastLine).append('\n');
					}
				}
			}

			if (endOfRowFound) {
				lastLine = lastCharArp.toString();
				lastCharArp.setLength(0);

				uncompressed.append(lastLine).append('\n');

				endOfRowFound = false;
			}

			// Runs here for every char but repeat letters, so a count never carries past the value
			// it applies to.
			arp = 0; // reset
		}
		return uncompressed;
	}

}
