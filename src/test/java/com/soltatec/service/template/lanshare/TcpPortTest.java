package com.soltatec.service.template.lanshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceError;
import com.soltatec.service.template.TemplateServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.NetworkPrinterStandIn;

/** LAN share's own printing, as TemplateService runs it after its licence check. */
@RunWith(RobolectricTestRunner.class)
public class TcpPortTest {

    static T2bTemplate template(int port, boolean share) {
        T2bTemplate t = new T2bTemplate();
        t.printerType = 1;
        t.printerIp = "127.0.0.1";
        t.serviceInfo.isLanShare = share;
        t.serviceInfo.listenPort = port;
        return t;
    }

    /**
     * Port 0 lets the system pick a free port. The socket closes on return, so the port is free
     * but not reserved.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends one raw job to the port, retrying while the listener is not yet open. */
    static Socket send(int port, String data) throws Exception {
        // Up to 50 tries at 100 ms, about 5 s. shutdownOutput ends the job while the socket stays
        // open. The caller closes the returned socket.
        for (int i = 0; i < 50; i++) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.getOutputStream().write(data.getBytes(StandardCharsets.UTF_8));
                s.shutdownOutput();
                return s;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("port " + port + " never opened");
    }

    @Test
    public void templatesSharingAPortPrintWhatItReceives() throws Exception {
        int port = freePort(), moved = freePort();
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        TcpPort lan = new TcpPort() {
            @Override public void message(String type, String msg) { log.add(type + ": " + msg); }
            @Override public void onFailed(ServiceError error) { log.add("Error: " + error.getMessage()); }
        };
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(9100)) {
            // Two shared templates on one port get one listener; the third has LAN share off.
            List<T2bTemplate> templates = Arrays.asList(template(port, true), template(port, true), template(port, false));
            lan.startPorts(templates);
            try (Socket client = send(port, "RAW-JOB-1")) {
                assertTrue(printer.awaitJobs(2, 10000));
                // Waits up to 5 s for one log line per sharing template.
                for (int i = 0; i < 50 && log.size() < 2; i++) Thread.sleep(100);
                String text = printer.text();
                // A limit of -1 keeps trailing empty pieces, so pieces minus one counts the
                // copies. "RAW-JOB-1RAW-JOB-1" splits into 3, giving 2.
                assertEquals(text, 2, text.split("RAW-JOB-1", -1).length - 1);
                // The success line names the sender by its own address and port.
                assertEquals(log.toString(), 2, log.size());
                assertTrue(log.toString(), log.get(0).startsWith("Success")
                        && log.get(0).contains("127.0.0.1:" + client.getLocalPort()));
            }
            // Each time the same list is handed on again, the port answers at once: it is never closed.
            for (int i = 2; i <= 8; i++) {
                lan.startPorts(templates);
                // No retry here: the port must already be open when startPorts returns.
                try (Socket s = new Socket("127.0.0.1", port)) { s.getOutputStream().write(("RAW-JOB-" + i).getBytes()); }
            }
            // 7 more jobs × 2 templates = 14, plus the first 2, gives 16.
            assertTrue(printer.awaitJobs(16, 20000));
            // A changed port opens, tried again while it is taken, and the one no template shares any more closes.
            List<T2bTemplate> movedList = Collections.singletonList(template(moved, true));
            // Holding the new port makes opening fail and report through onFailed.
            try (ServerSocket taken = new ServerSocket(moved)) {
                lan.startPorts(movedList);
                assertTrue(TemplateServiceTest.waitFor(() -> log.contains("Error: Could not open socket on port " + moved)));
            }
            // The same list again retries the now free port.
            lan.startPorts(movedList);
            assertTrue("old port still listening", TemplateServiceTest.waitFor(() -> !TemplateServiceTest.listening(port)));
            send(moved, "RAW-JOB-MOVED").close();
            // One template on the new port adds one job: 16 + 1 = 17.
            assertTrue(printer.awaitJobs(17, 10000));
        } finally {
            lan.stop();
        }
        // A blocked accept lets the listener go only once it wakes up.
        assertTrue("still listening after stop", TemplateServiceTest.waitFor(() -> !TemplateServiceTest.listening(moved)));
    }
}
