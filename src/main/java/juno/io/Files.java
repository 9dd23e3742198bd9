/*
 * Static helpers that move whole files to and from streams. Each method opens and closes its own
 * file stream with try-with-resources, and copy hands the byte loop to IOUtils.
 */
package juno.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Files {

    private Files() {
    }

    /** Copies the file's bytes to dst (dst stays open). */
    public static void copy(File src, OutputStream dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            IOUtils.copy(in, dst);
        }
    }

    public static void writeByteArray(File file, byte[] data) throws IOException {
        // FileOutputStream truncates an existing file, so afterwards the file holds exactly data.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
