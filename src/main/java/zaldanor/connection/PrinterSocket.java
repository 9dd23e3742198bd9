package zaldanor.connection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A printer connection. Subclasses supply open/isConnected/writeByte/name; everything written has
 * reached the printer when close(delay) returns.
 */
public abstract class PrinterSocket {

    public abstract void open(int timeoutMs) throws IOException;

    public abstract boolean isConnected() throws IOException;

    public abstract void writeByte(int b) throws IOException;

    public abstract String name();

    public void write(byte[] data) throws IOException {
        for (byte b : data) {
            // Masked to 0–255 so writeByte never sees a negative value.
            writeByte(b & 0xFF);
        }
    }

    /** Waits delayMs, then closes; never throws. */
    public void close(int delayMs) {
        // Nothing is buffered here. Subclasses that buffer override this to flush before waiting.
        delay(delayMs);
        close();
    }

    public void close() {
    }

    /**
     * Default: no data; returns an empty array, never null.
     */
    public byte[] read() throws IOException {
        return new byte[0];
    }

    public void writeString(String s) throws IOException {
        // Chars up to U+00FF become one byte each; any other char becomes '?'.
        write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** One byte per char: its low 8 bits. */
    public void writeAscii(CharSequence s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Unlike writeString, chars above U+00FF keep their low 8 bits, e.g. U+0141 sends
            // 0x41.
            writeByte(s.charAt(i) & 0xFF);
        }
    }

    /** The bytes of writeAscii, sent in one write. */
    public void writeAsciiBuffer(String s) throws IOException {
        byte[] data = new byte[s.length()];
        for (int i = 0; i < data.length; i++) {
            // The (byte) cast keeps the same low 8 bits as writeAscii.
            data[i] = (byte) s.charAt(i);
        }
        write(data);
    }

    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the flag so callers can still see the interrupt; the sleep ends early.
            Thread.currentThread().interrupt();
        }
    }
}
