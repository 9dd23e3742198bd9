// Stand-in for a network (raw TCP, port 9100) printer: a loopback listener that keeps every byte it receives.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetworkPrinterStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int jobs;

    public NetworkPrinterStandIn(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "printer-standin-" + port);
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (received) { received.write(buf, 0, n); }
                }
                synchronized (received) { jobs++; received.notifyAll(); }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Waits until at least the given number of connections have ended, up to timeoutMs. */
    public boolean awaitJobs(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (jobs < count && System.currentTimeMillis() < end) received.wait(50);
            return jobs >= count;
        }
    }

    public byte[] bytes() {
        synchronized (received) { return received.toByteArray(); }
    }

    public String text() {
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
