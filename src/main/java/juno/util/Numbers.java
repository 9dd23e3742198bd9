/*
 * String checks and rounding helpers for numbers: a regex test for plain decimal text and rounding
 * of a double to a given count of decimal places.
 */
package juno.util;

import java.util.regex.Pattern;

public final class Numbers {

    /**
     * Accepts an optional leading minus, digits, then an optional dot followed by digits; "-12.5"
     * matches, while "1." and "+1" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");


    private Numbers() {
        // Utility class
    }

    public static boolean isNumber(CharSequence value) {
        if (Strings.isEmpty(value)) {
            return false;
        }
        return NUMBER.matcher(value).matches();
    }

    /**
     * Scales, rounds to the nearest whole number, then scales back, so roundAvoid(1.2345, 2) gives
     * 123 / 100.0 = 1.23.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

}
