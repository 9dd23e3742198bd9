/*
 * Adapts a desktop print service, found by name through the Java Print Service API, to the
 * PrinterSocket interface. Printer details load lazily: each getter first calls getPrinterService,
 * which looks the service up by id until one is found, then reads name, info and resolution from
 * its attributes and gets the rest from WinUtils or CupsUtils. open creates an output stream that
 * prints each flushed buffer as a separate job, using the processor held in printProcessor: a
 * byte-array document, a stream document, or lpr with a temp file. open must run before writeByte,
 * and close ends the session.
 */
package zaldanor.connection.desktop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JComboBox;

import juno.io.Files;
import juno.io.IOUtils;
import juno.util.Collect;
import juno.util.Strings;

import zaldanor.connection.PrinterSocket;
import zaldanor.connection.desktop.internal.CupsUtils;
import zaldanor.connection.desktop.internal.ShellUtils;
import zaldanor.connection.desktop.internal.WinUtils;
import zaldanor.connection.internal.FlushOutputStream;

public class DriverPrinter extends PrinterSocket {

    /**
     * Chooses how doPrint sends each flushed buffer: PRINT_RAW as a byte-array document,
     * PRINT_DIRECT as a stream document, PRINT_ALT_CUPS by handing a temporary file to the lpr
     * command.
     */
    public static enum PrintProcessor {
        PRINT_RAW, PRINT_DIRECT, PRINT_ALT_CUPS
    }

    /**
     * Read on every doPrint call, so a change takes effect with the next flushed buffer. If it is
     * set to null, the switch in doPrint throws NullPointerException.
     */
    public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;

    /**
     * Null until the PrintService constructor sets it or getPrinterService finds it. While it
     * stays null, every getter retries the lookup.
     */
    private PrintService printerService;

    /**
     * Lookup key for findPrintService and the value that name() returns. destination also falls
     * back to it.
     */
    public final String printerId;
    private String printerName;
    private String printerInfo;
    private PrinterResolution printerResolution;

    /**
     * These three are filled by WinUtils or CupsUtils during load, not from the print service's
     * own attributes.
     */
    private String printerDriver;
    private String printerConnection;
    private String printerManufacturer;

    /**
     * Non-null only between open and close, and isConnected reports on this alone.
     */
    protected DocPrintJob mJob;
    /**
     * Created by open. writeByte writes to it, so open must run first.
     */
    protected FlushOutputStream out;

    /**
     * Accepts any object and keeps its toString() as the id. The service itself is found on the
     * first getter call.
     */
    public DriverPrinter(Object printername) {
        if (printername == null) {
            throw new RuntimeException("printername == null");
        }
        printerId = printername.toString();
    }

    /**
     * Uses the service name as the id and loads the details at once, which on non-Windows runs the
     * lpoptions and lpstat commands.
     */
    public DriverPrinter(PrintService printerService) {
        this(printerService.getName());
        setPrinterService(printerService);
    }

    /**
     * Reads from the stored field, not from the argument, so setPrinterService must assign the
     * field before calling it. The null check returns early when no service was found.
     */
    public void load(PrintService printerService) {
        if (printerService == null) {
            return;
        }
        AttributeSet attributes = this.printerService.getAttributes();

        PrinterName pname = (PrinterName) attributes.get(PrinterName.class);

        if (pname != null) {
            setPrinterName(pname.getValue());
        }

        PrinterInfo pinfo = (PrinterInfo) attributes.get(PrinterInfo.class);
        if (pinfo != null) {
            setPrinterInfo(pinfo.getValue());
        }

        // The service's default resolution, which may be null. toString then leaves out the
        // density line.
        setPrinterResolution((PrinterResolution) this.printerService.getDefaultAttributeValue(PrinterResolution.class));

        // These helpers call getters on this instance. The field is already set at this point, so
        // those calls do not start another lookup.
        if (WinUtils.isWindows()) {
            WinUtils.fillAttributes(this);
        } else {
            CupsUtils.fillAttributes(this);
        }
    }

    /**
     * Looks the service up by id only while the field is null. If nothing matches, the field stays
     * null and the next call searches again.
     */
    public PrintService getPrinterService() {
        if (printerService == null) {
            setPrinterService(printerService = findPrintService(printerId));
        }
        return printerService;
    }

    public void setPrinterService(PrintService printerService) {
        this.printerService = printerService;
        load(printerService);
    }

    public String getPrinterName() {
        getPrinterService();
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getPrinterInfo() {
        getPrinterService();
        return printerInfo;
    }

    public void setPrinterInfo(String printerInfo) {
        this.printerInfo = printerInfo;
    }

    public PrinterResolution getPrinterResolution() {
        getPrinterService();
        return printerResolution;
    }

    public void setPrinterResolution(PrinterResolution printerResolution) {
        this.printerResolution = printerResolution;
    }

    public String getPrinterDriver() {
        getPrinterService();
        return printerDriver;
    }

    public void setPrinterDriver(String printerDriver) {
        this.printerDriver = printerDriver;
    }

    public String getPrinterConnection() {
        getPrinterService();
        return printerConnection;
    }

    public void setPrinterConnection(String printerConnection) {
        this.printerConnection = printerConnection;
    }

    public String getPrinterManufacturer() {
        getPrinterService();
        return printerManufacturer;
    }

    public void setPrinterManufacturer(String printerManufacturer) {
        this.printerManufacturer = printerManufacturer;
    }

    /**
     * Returns the media values the service lists, with no flavor or attribute filter.
     */
    public Media[] getSupportedMedia() {
        return (Media[]) getPrinterService().getSupportedAttributeValues(Media.class, null, null);
    }

    /**
     * Printer name used as the lpr queue. When Strings.isNotEmpty rejects the loaded name, the id
     * is used instead.
     */
    public String destination() {
        String pname = getPrinterName();
        if (!Strings.isNotEmpty(pname)) {
            pname = printerId;
        }
        return pname;
    }

    /**
     * Each getter below can trigger the lazy lookup, so printing an unloaded instance also loads
     * it.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Id: ").append(printerId).append("\n");
        b.append("Name: ").append(getPrinterName()).append("\n");
        b.append("Driver: ").append(getPrinterDriver()).append("\n");
        PrinterResolution pres = getPrinterResolution();
        if (pres != null) {
            // Feed resolution in dots per inch.
            b.append("Density: ").append(pres.getFeedResolution(PrinterResolution.DPI)).append("dpi\n");
        }
        b.append("Connection: ").append(getPrinterConnection()).append("\n");
        b.append("Manufacturer: ").append(getPrinterManufacturer()).append("\n");
        return b.toString();
    }

    @Override
    public void open(int timeout) throws IOException {
        // Drops any stream and job from an earlier session before starting a new one.
        close();
        // The anonymous stream below captures this local copy, so its jobs go to this service even
        // if the field changes later.
        PrintService printerService = getPrinterService();
        if (printerService == null) {
            throw new IOException("not found " + printerId);
        }
        // mJob marks the session as open; the printing itself is done by the jobs below.
        mJob = printerService.createPrintJob();
        out = new FlushOutputStream() {
            @Override
            public void writeTo(byte[] data) throws IOException {
                // Each flushed buffer is printed as a separate document through the selected
                // processor, on a job of its own, as a DocPrintJob prints only once.
                doPrint(printerService.createPrintJob(), data);
            }
        };
    }

    @Override
    public boolean isConnected() throws IOException {
        return mJob != null;
    }

    /**
     * Closes at once, then calls delay from PrinterSocket with the given value.
     */
    @Override
    public void close(int delay) {
        close();
        delay(delay);
    }

    @Override
    public void close() {
        // mJob is cleared after the stream, so isConnected turns false.
        IOUtils.closeQuietly(out);
        mJob = null;
    }

    @Override
    public String name() {
        return printerId;
    }

    /**
     * Dispatches on printProcessor, and the default branch serves PRINT_RAW.
     */
    public void doPrint(DocPrintJob job, byte[] data) throws IOException {
        switch (printProcessor) {
            case PRINT_DIRECT:
                printDirect(job, new ByteArrayInputStream(data));
                break;
            case PRINT_ALT_CUPS:
                printAltCups(job, data);
                break;
            default:
                printRaw(job, data);
                break;
        }
    }

    /**
     * Sends the whole buffer as one byte-array document with an auto-sensed flavor. A
     * PrintException is rethrown as IOException with the cause kept.
     */
    public void printRaw(DocPrintJob job, byte[] data) throws IOException {

        try {
            SimpleDoc doc = new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
            HashPrintRequestAttributeSet reqs = new HashPrintRequestAttributeSet();
            reqs.add(new JobName("Thermal-Printer Raw Print", Locale.getDefault()));
            waitForPrint(job, doc, reqs);
        } catch (PrintException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Works like printRaw, but wraps the data in a stream document that the service reads itself.
     */
    public void printDirect(DocPrintJob job, InputStream sourceStream) throws IOException {
        try {
            SimpleDoc doc = new SimpleDoc(sourceStream, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            HashPrintRequestAttributeSet reqs = new HashPrintRequestAttributeSet();
            reqs.add(new JobName("Thermal-Printer Direct Print", Locale.getDefault()));
            waitForPrint(job, doc, reqs);
        } catch (PrintException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    // Submits the job and blocks until the job reports any event.
    protected void waitForPrint(DocPrintJob job, Doc doc, PrintRequestAttributeSet reqs) throws PrintException {
        // The listener sets this flag and the polling loop reads it, which is why it is an
        // AtomicBoolean.
        final AtomicBoolean done = new AtomicBoolean(false);
        // The listener is registered before print() so that no event is missed. Any of the six
        // events ends the wait, including data transfer completed and job failed. Returning
        // therefore does not mean the page printed, and a failed job raises no exception here.
        job.addPrintJobListener(new PrintJobListener() {
            @Override
            public void printDataTransferCompleted(PrintJobEvent pje) {
                done.set(true);
            }

            @Override
            public void printJobCompleted(PrintJobEvent pje) {
                done.set(true);
            }

            @Override
            public void printJobFailed(PrintJobEvent pje) {
                done.set(true);
            }

            @Override
            public void printJobCanceled(PrintJobEvent pje) {
                done.set(true);
            }

            @Override
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                done.set(true);
            }

            @Override
            public void printJobRequiresAttention(PrintJobEvent pje) {
                done.set(true);
            }
        });
        job.print(doc, reqs);
        while (!done.get()) {
            try {
                // Polls every 100 ms; an interruption ends the wait and is kept for the caller.
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Prints through the lpr command. The buffer goes to a temp file, and lpr receives
     * destination() as the queue with the raw option, so the bytes reach the printer unfiltered.
     */
    public void printAltCups(DocPrintJob job, byte[] data) throws IOException {
        File fname = File.createTempFile("thermal_printer_raw_", ".prn");
        try {
            Files.writeByteArray(fname, data);
            String[] cmd = {"lpr", "-P", destination(), "-o", "raw", fname.getAbsolutePath()};
            // execute gives false on a nonzero exit or any exception. That is turned here into an
            // IOException listing the whole command.
            boolean ok = ShellUtils.execute(cmd);
            if (!ok) {
                throw new IOException("Printing failed: " + Arrays.toString(cmd));
            }
        } finally {
            // Runs after success and failure alike. If the file cannot be deleted now, it is
            // removed when the JVM exits.
            if (!fname.delete()) {
                fname.deleteOnExit();
            }
        }
    }

    @Override
    public byte[] read() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeByte(int data) throws IOException {
        out.write(data);
    }

    /**
     * Builds one instance per service, in services() order. Each constructor loads details, so on
     * non-Windows this runs lpoptions and lpstat once per printer.
     */
    public static DriverPrinter[] printers() {
        PrintService[] list = services();
        DriverPrinter[] dprinters = new DriverPrinter[list.length];
        for (int i = 0; i < dprinters.length; i++) {
            dprinters[i] = new DriverPrinter(list[i]);
        }
        return dprinters;
    }

    public static PrintService[] services() {
        // A null flavor and null attributes ask for every service.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        // The array passes through Collect.reverse before it is returned. fill uses the same
        // method, so combo box index i lines up with services()[i].
        Collect.reverse(printServices);
        return printServices;
    }

    /**
     * Tries an exact, case-sensitive name match over services() first. If that fails it falls back
     * to an attribute-filtered lookup, which returns null when it also finds nothing.
     */
    public static PrintService findPrintService(String name) {
        for (PrintService aps : services()) {
            if (aps.getName().equals(name)) {
                return aps;
            }
        }
        return findPrintServiceAset(name);
    }

    public static PrintService findPrintServiceAset(String name) {
        AttributeSet aset = new HashAttributeSet();
        // The name attribute has a null locale, and the loop below still requires an exact name
        // match.
        aset.add(new PrinterName(name, null));
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, aset);
        for (PrintService aps : printServices) {
            if (aps.getName().equals(name)) {
                return aps;
            }
        }
        return null;
    }

    /**
     * Replaces the box's items with service names. The default service's entry is selected when it
     * appears in the list, matched by equals.
     */
    public static void fill(JComboBox comboBox) {
        PrintService[] printers = services();
        PrintService def = PrintServiceLookup.lookupDefaultPrintService();
        comboBox.removeAllItems();
        for (int i = 0; i < printers.length; i++) {
            comboBox.addItem(printers[i].getName());
            if (printers[i].equals(def)) {
                comboBox.setSelectedIndex(i);
            }
        }
    }
}
