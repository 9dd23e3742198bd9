/*
 * Talks to a printer over TCP and buffers writes, so bytes leave only when the buffer fills or is
 * flushed. open replaces any earlier connection. close and close(delayMs) both flush first and
 * then drop the socket, so a closed printer reports not connected and must be opened again.
 */
package zaldanor.connection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Raw TCP printer (port 9100 unless given).
 */
public class EthernetPrinter extends PrinterSocket {

    public final String host;
    public final int port;
    private Socket socket;
    private OutputStream out;

    /** Accepts "host" or "host:port". */
    public EthernetPrinter(String host) {
        String h = host.trim();
        int i = h.lastIndexOf(':');
        if (i > 0 && h.indexOf(':') == i) {
            this.host = h.substring(0, i);
            this.port = Integer.parseInt(h.substring(i + 1).trim());
        } else {
            this.host = h;
            this.port = 9100;
        }
    }

    public EthernetPrinter(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public void open(int timeoutMs) throws IOException {
        // Closing first means a reopen never leaves the previous socket open.
        close();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutMs);
            out = new BufferedOutputStream(s.getOutputStream());
            // Set only after connect succeeds, so a failed open leaves isConnected false.
            socket = s;
        } catch (IOException e) {
            // Closes the half-made socket before rethrowing the connect failure.
            s.close();
            throw e;
        }
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    /** Sends what is buffered, waits delayMs so the printer takes it, then closes. */
    @Override
    public void close(int delayMs) {
        // Waits only when a stream existed and the flush worked; with nothing open, it closes at
        // once.
        if (flushQuietly()) {
            delay(delayMs);
        }
        close();
    }

    @Override
    public void close() {
        flushQuietly();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        // Cleared so that isConnected turns false and a later open starts fresh.
        socket = null;
        out = null;
    }

    private boolean flushQuietly() {
        try {
            if (out != null) {
                out.flush();
                return true;
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    @Override
    public String name() {
        return host + ":" + port;
    }
}
