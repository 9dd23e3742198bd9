package zaldanor.connection.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.NetworkPrinterStandIn;

/** DriverPrinter against the local CUPS: a raw queue whose device is a listener on 127.0.0.1. */
public class DriverPrinterTest {

    private static final String QUEUE = "zaldanor_test_raw";
    private Process cupsd;
    private NetworkPrinterStandIn listener;

    private static int run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        return p.waitFor(30, TimeUnit.SECONDS) ? p.exitValue() : -1;
    }

    private static boolean schedulerUp() {
        try (Socket s = new Socket("127.0.0.1", 631)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Start the scheduler when none is running; the test stops it again.
        if (!schedulerUp()) {
            cupsd = new ProcessBuilder("cupsd", "-f").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            for (int i = 0; i < 100 && !schedulerUp(); i++) {
                Thread.sleep(100);
            }
        }
        listener = new NetworkPrinterStandIn(0);
        assertEquals(0, run("lpadmin", "-p", QUEUE, "-E", "-v", "socket://127.0.0.1:" + listener.port(), "-m", "raw"));
        // Look the services up again on each call instead of a cached list.
        System.setProperty("sun.java2d.print.polling", "false");
    }

    @After
    public void tearDown() throws Exception {
        run("lpadmin", "-x", QUEUE);
        if (listener != null) {
            listener.close();
        }
        if (cupsd != null) {
            cupsd.destroy();
            cupsd.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void printsRawBytesThroughCups() throws Exception {
        DriverPrinter printer = null;
        for (DriverPrinter p : DriverPrinter.printers()) {
            if (p.printerId.equals(QUEUE)) {
                printer = p;
            }
        }
        assertNotNull("queue not listed by printers()", printer);
        assertEquals(QUEUE, printer.getPrinterName());
        assertEquals("socket://127.0.0.1:" + listener.port(), printer.getPrinterConnection());
        assertEquals("Local Raw Printer", printer.getPrinterManufacturer());
        assertNotNull(printer.getPrinterDriver());

        // javax.print jobs: each flush of one session prints
        printer.open(0);
        printer.writeString("^XA^FDjavax^FS^XZ");
        printer.out.flush();
        printer.writeString("^XA^FD2^FS^XZ");
        printer.close();
        assertTrue("no job at the listener", listener.awaitJobs(2, 30000));
        assertEquals("^XA^FDjavax^FS^XZ^XA^FD2^FS^XZ", listener.text());

        // lpr -o raw
        printer.printProcessor = DriverPrinter.PrintProcessor.PRINT_ALT_CUPS;
        printer.open(0);
        printer.writeString("^XA^FDlpr^FS^XZ");
        printer.close(0);
        assertTrue("no lpr job at the listener", listener.awaitJobs(3, 30000));
        assertEquals("^XA^FDjavax^FS^XZ^XA^FD2^FS^XZ^XA^FDlpr^FS^XZ", listener.text());
    }
}
