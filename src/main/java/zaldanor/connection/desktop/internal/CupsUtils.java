/*
 * Reads CUPS printer details by running lpoptions and lpstat and picking values out of their text
 * output with plain string searches. lpstat splits the output of lpstat -l -p into one entry per
 * printer. fillAttributes stores the device URI, the make and model and the interface file on a
 * DriverPrinter, defaulting the driver to TEXTONLY.ppd.
 */
package zaldanor.connection.desktop.internal;

import java.util.HashMap;
import java.util.Map;

import zaldanor.connection.desktop.DriverPrinter;

public class CupsUtils {

    public static String findAttribute(String str, String attName, String valueOp, String valueEnd) {
        int ival = str.indexOf(attName + valueOp);
        if (ival != -1) {
            String val = str.substring(ival);
            int eval = val.indexOf(valueEnd);
            if (eval > 0) {
                val = val.substring(val.indexOf(valueOp) + valueOp.length(), eval);
            } else {
                val = val.substring(val.indexOf(valueOp) + valueOp.length());
            }
            return val;
        }
        return null;
    }

    public static String findAttribute(String str, String attName) {
        String val = findAttribute(str, attName, "=", " ");
        if (val != null && val.startsWith("'")) {
            // lpoptions quotes values that hold spaces: name='a b'
            int i = str.indexOf(attName + "='") + attName.length() + 2;
            // The +2 skips the = and the opening quote. For name='a b' x=1 the first pass gives
            // 'a, and this line yields a b. Without a closing quote, indexOf returns -1 and
            // substring throws.
            val = str.substring(i, str.indexOf('\'', i));
        }
        return val;
    }

    public static Map<String, StringBuilder> lpstat() {
        Map<String, StringBuilder> lpstat = new HashMap<>();
        String lps = ShellUtils.executeRaw("lpstat", "-l", "-p");

        // The leading line break lets the first block match the same split pattern as the others.
        // The piece left before it is empty after trim and is skipped.
        lps = "\r\n" + lps;

        String[] printers = lps.split("[\\r\\n]printer ");
        for (String p : printers) {
            if (!p.trim().isEmpty()) {
                String[] lines = p.split("\\r?\\n");
                String id = null;
                StringBuilder idLines = null;
                for (String line : lines) {
                    line = line.trim();
                    if (id == null) {
                        // The first token of a block's first line is the printer id. A later block
                        // with the same id replaces the earlier one.
                        id = line.split("\\s+")[0];
                        idLines = new StringBuilder();
                        lpstat.put(id, idLines);
                    } else {
                        // The remaining lines are trimmed and joined with semicolons, which
                        // fillAttributes then uses as the value end.
                        idLines.append(line).append(";");
                    }
                }
            }
        }

        return lpstat;

    }

    /**
     * Reruns lpstat on each call. Returns an empty string when no printer has this exact id, so
     * findAttribute then gives null.
     */
    public static String lpstat(String id) {
        for (Map.Entry<String, StringBuilder> entry : lpstat().entrySet()) {
            if (entry.getKey().equals(id)) {
                return entry.getValue().toString();
            }
        }
        return "";

    }

    public static void fillAttributes(DriverPrinter p) {

        // device-uri and printer-make-and-model are read with the default = and space delimiters.
        String lpoptions = ShellUtils.executeRaw("lpoptions", "-p", p.getPrinterName());
        p.setPrinterConnection(CupsUtils.findAttribute(lpoptions, "device-uri"));
        p.setPrinterManufacturer(CupsUtils.findAttribute(lpoptions, "printer-make-and-model"));

        String printerLpstat = lpstat(p.getPrinterName());
        // Example: an entry holding "Interface: /etc/cups/ppd/P1.ppd;" yields
        // /etc/cups/ppd/P1.ppd.
        String lpdriver = CupsUtils.findAttribute(printerLpstat, "Interface", ": ", ";");

        p.setPrinterDriver(lpdriver);
        if (lpdriver == null || lpdriver.isEmpty()) {
            p.setPrinterDriver("TEXTONLY.ppd");
        }
    }

}
