/*
 * Collects written bytes in memory; each flush or close passes them to the subclass's writeTo,
 * then empties the buffer, so every delivery holds only bytes written since the previous flush.
 */
package zaldanor.connection.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class FlushOutputStream extends ByteArrayOutputStream {

    public FlushOutputStream() {
        // default the output stream to 1K in size.
        super(1024);
    }

    @Override
    public void flush() throws IOException {
        try {
            if (count > 0) {
                writeTo(toByteArray());
            }
        } finally {
            // Reset in finally, so bytes are discarded even when writeTo throws and are never
            // resent.
            count = 0;
            buf = new byte[buf.length];
            super.flush();
        }
    }

    @Override
    public void close() throws IOException {
        flush();
        super.close();
    }

    public abstract void writeTo(byte[] data) throws IOException;
}
