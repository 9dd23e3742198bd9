/*
 * Wraps a status code and a body stream that may be null. string() and writeTo(File) both drain
 * the stream through copyTo, so only the first read gets the whole body. A null stream reads as an
 * empty body. The caller must call close() to release the stream.
 */
package tormeren;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Status code and body stream of one response; read it once, then close.
 */
public class ResponseBody implements Closeable {
    private final int code;
    private final InputStream in;

    public ResponseBody(int code, InputStream in) {
        this.code = code;
        this.in = in;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success: 204 passes, while 304 and 404 do not.
        return code >= 200 && code < 300;
    }

    public String string() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyTo(out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public void writeTo(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            copyTo(out);
        }
    }

    /**
     * Copies in 8 KB chunks until the end of the stream; the stream itself is left open for
     * close().
     */
    private void copyTo(OutputStream out) throws IOException {
        if (in == null) return;
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }

    @Override public void close() throws IOException {
        if (in != null) in.close();
    }
}
