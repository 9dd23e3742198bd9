/*
 * Returns value unless it is null, in which case it returns def.
 */
package juno.util;

public final class Validate {

    private Validate() {
    }

    public static <T> T ifNull(T value, T def) {
        return value == null ? def : value;
    }
}
