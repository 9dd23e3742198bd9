/*
 * Encodes bytes three at a time into four characters of the standard alphabet and pads a short
 * last group with '='.
 */
package zaldanor.utils;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public final class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64() {
    }

    public static String encode(byte[] data) {
        // Sized exactly for the output: 5 bytes give (5+2)/3*4 = 8 chars, and empty input gives
        // "".
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            // Packs up to three bytes into 24 bits, with missing bytes left at zero. "Ma" (0x4D,
            // 0x61) gives 0x4D6100, whose 6-bit groups 19, 22 and 4 map to "TWE", followed by '='.
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
            sb.append(ALPHABET[n >>> 18 & 63]).append(ALPHABET[n >>> 12 & 63]);
            sb.append(i + 1 < data.length ? ALPHABET[n >>> 6 & 63] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[n & 63] : '=');
        }
        return sb.toString();
    }
}
