/*
 * Lets any OutputStream act as a printer connection. Writes go straight to the stream, open does
 * nothing and isConnected is always true. close closes the wrapped stream and ignores errors, and
 * name reports the stream's class name.
 */
package zaldanor.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes straight through to a stream; no open() needed.
 */
public class OutputStreamSocket extends PrinterSocket {

    private final OutputStream out;

    public OutputStreamSocket(OutputStream out) {
        this.out = out;
    }

    @Override
    public void open(int timeoutMs) {
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void writeByte(int b) throws IOException {
        // OutputStream.write(int) sends only the low 8 bits of b.
        out.write(b);
    }

    @Override
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    @Override
    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String name() {
        return out.getClass().getSimpleName();
    }
}
