/*
 * Null-tolerant string checks and shaping. isEmpty and isBlank treat null as empty, trim maps null
 * to "", and abbreviate leaves null as null.
 */
package juno.util;

public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence value) {
        if (value == null) {
            return true;
        }
        // Uses Character.isWhitespace, which covers tabs and line breaks. The loop returns false
        // at the first other character.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Trimmed text; "" for null. */
    public static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    /** Cuts the text to maxLen characters, ending with "..." when cut. */
    public static String abbreviate(String value, int maxLen) {
        if (value == null || value.length() <= maxLen) {
            return value;
        }
        // There is no room for "..." here, so "abcdef" with maxLen 2 gives "ab". A negative maxLen
        // gives "".
        if (maxLen <= 3) {
            return value.substring(0, Math.max(0, maxLen));
        }
        // The dots count toward the limit: "abcdefgh" with maxLen 6 gives "abc...", exactly 6
        // characters.
        return value.substring(0, maxLen - 3) + "...";
    }
}
