/*
 * Converts loosely typed values, such as parsed form or JSON fields, to numbers, booleans and
 * strings. Numbers are narrowed directly. Any other value goes through text(), which trims it and
 * maps blank to null, so blank input takes the default. The integer paths try an exact parse first
 * and fall back to a decimal parse that accepts a comma. toBool reuses the double path so numeric
 * text counts as true when non-zero.
 */
package juno.util;

/** Lenient conversions: never throw, blank or invalid input gives 0 (or the given default). */
public final class Convert {

    private Convert() {
    }

    /**
     * Shared normaliser: null, "" and "   " all become null, so every caller treats them as
     * missing.
     */
    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : s;
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            // Number.intValue narrows without a range check, so a Long above Integer.MAX_VALUE
            // wraps.
            return ((Number) value).intValue();
        }
        String s = text(value);
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                // The fallback truncates toward zero: "1,9" becomes "1.9" and then 1, and "-2.7"
                // gives -2. A value such as "1e20" clamps to Integer.MAX_VALUE under Java's
                // double-to-int narrowing.
                return (int) Double.parseDouble(s.replace(',', '.'));
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long toLong(Object value) {
        return toLong(value, 0L);
    }

    public static long toLong(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = text(value);
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                // Same fallback as toInt, so "12.99" gives 12L.
                return (long) Double.parseDouble(s.replace(',', '.'));
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static float toFloat(Object value) {
        return toFloat(value, 0f);
    }

    /** Accepts a comma as decimal separator ("1,5" is 1.5). */
    public static float toFloat(Object value, float def) {
        // The float default is widened to double and narrowed back, so it is returned unchanged.
        return (float) toDouble(value, def);
    }

    public static double toDouble(Object value) {
        return toDouble(value, 0d);
    }

    private static double toDouble(Object value, double def) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = text(value);
        if (s == null) {
            return def;
        }
        try {
            // The comma is swapped before parsing, so "3,25" gives 3.25. "Infinity" parses and is
            // returned as is.
            double d = Double.parseDouble(s.replace(',', '.'));
            // "NaN" text parses without an exception, so it is mapped to the default here.
            return Double.isNaN(d) ? def : d;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** True for Boolean.TRUE, "true" (any case) and non-zero numbers. */
    public static boolean toBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = text(value);
        if (s == null) {
            return false;
        }
        // Any non-zero number counts: "2" and "-0.5" are true, while "0", "0.0", "yes" and "NaN"
        // are false because unparsable text falls to 0.
        return "true".equalsIgnoreCase(s) || toDouble(s, 0d) != 0d;
    }

    /** value.toString(), or "" for null. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
