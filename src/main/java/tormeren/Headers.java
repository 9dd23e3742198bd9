/*
 * Keeps headers as two parallel lists, names and values, in insertion order, so index i of each
 * belongs to the same header and repeats of a name stay separate entries. Lines are split at their
 * first colon, and both parts are trimmed. Lookup by name ignores case and returns the earliest
 * match. HttpRequest copies a Headers entry by entry through size, name(i) and value(i), and the
 * connection stack reads it the same way.
 */
package tormeren;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered header list; duplicates allowed; names are looked up without regard to case.
 */
public class Headers {
    /**
     * Parallel to values: every add appends to both lists, so their sizes stay equal.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /** Each line is "Name: value". */
    public Headers(String... lines) {
        for (String line : lines) add(line);
    }

    /** Alternating name, value. */
    public static Headers of(String... nameValuePairs) {
        Headers headers = new Headers();
        // Steps two at a time, so with an odd count the last name has no partner and is dropped;
        // ("A", "1", "B") gives only A: 1.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            headers.add(nameValuePairs[i], nameValuePairs[i + 1]);
        }
        return headers;
    }

    public Headers add(String name, String value) {
        names.add(name.trim());
        // A null value is stored as "", so value(name) returns null only for a name that was never
        // added.
        values.add(value == null ? "" : value.trim());
        return this;
    }

    /** Parses "Name: value". */
    public Headers add(String line) {
        // Splits at the first colon, so a value may contain colons: "Host: a:80" gives name "Host"
        // and value "a:80".
        int i = line.indexOf(':');
        // Rejects a line with no colon (-1) or an empty name (colon at 0).
        if (i <= 0) throw new IllegalArgumentException("Not a header line: " + line);
        return add(line.substring(0, i), line.substring(i + 1));
    }

    public int size() {
        return names.size();
    }

    public String name(int i) {
        return names.get(i);
    }

    public String value(int i) {
        return values.get(i);
    }

    /** First value under name, or null. */
    public String value(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) return values.get(i);
        }
        return null;
    }

    public String value(String name, String def) {
        String value = value(name);
        return value != null ? value : def;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append(": ").append(values.get(i)).append('\n');
        }
        return sb.toString();
    }
}
