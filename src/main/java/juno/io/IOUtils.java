/*
 * Static stream helpers built around one chunked copy loop. readByteArray drains a stream into an
 * in-memory buffer through copy, and readString decodes those bytes as UTF-8. None of the helpers
 * close the streams they are given; only closeQuietly closes anything.
 */
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes, ignoring null and any IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static ByteArrayOutputStream arrayOutputStream() {
        return new ByteArrayOutputStream();
    }

    public static ByteArrayOutputStream arrayOutputStream(int initialSize) {
        // The capacity is at least 32 bytes, so a request of -5 gives 32 and the constructor never
        // gets a negative size.
        return new ByteArrayOutputStream(Math.max(initialSize, 32));
    }

    static long copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read returns -1, so it blocks until the input ends.
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        // The byte count is returned, but readByteArray ignores it.
        return total;
    }

    /** Reads to EOF. */
    public static byte[] readByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = arrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Reads to EOF as UTF-8. */
    public static String readString(InputStream in) throws IOException {
        return new String(readByteArray(in), StandardCharsets.UTF_8);
    }
}
