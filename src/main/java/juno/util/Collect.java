/*
 * Static helpers for joining items into one string and reversing an array in place. Both join
 * overloads that take no collection end in the one loop that puts the separator between items.
 */
package juno.util;

import java.util.Arrays;
import java.util.Collection;

public final class Collect {

    private Collect() {
    }

    public static String join(Object[] items, String sep) {
        // Arrays.asList wraps the array as a list view, so the join loop walks it without building
        // a new collection.
        return join(Arrays.asList(items), sep);
    }

    /** Joins with ", ". */
    public static String join(Collection<?> items) {
        return join(items, ", ");
    }

    public static String join(Collection<?> items, String sep) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(sep);
            }
            // StringBuilder.append(Object) writes "null" for a null element.
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    /** Reverses the array in place. */
    public static void reverse(Object[] items) {
        if (items == null) {
            return;
        }
        // Two indexes meet in the middle, so length 5 swaps (0,4) and (1,3) and leaves index 2. An
        // empty array starts with j = -1 and skips the loop.
        for (int i = 0, j = items.length - 1; i < j; i++, j--) {
            Object t = items[i];
            items[i] = items[j];
            items[j] = t;
        }
    }
}
