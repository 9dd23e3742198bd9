/*
 * Reads a Windows printer's driver, port and manufacturer from the registry and stores them on a
 * DriverPrinter. fillAttributes first reads the printer's key under the local machine; if that key
 * has no driver, it treats the id as a network connection under the current user and follows its
 * GUID to the server's key. Every read goes through readRegString, which returns null on any
 * failure, so each attribute may end up null.
 */
package zaldanor.connection.desktop.internal;

import java.util.Locale;

import zaldanor.connection.desktop.DriverPrinter;

public final class WinUtils {

  private WinUtils() {
  }

  public static String readRegString(int hive, String key, String valueName) {
    try {
      return WinReg.readString(hive, key, valueName);
    } catch (Exception e) {
      // Read errors are printed to standard output rather than rethrown, so the method then
      // returns null.
      e.printStackTrace(System.out);
    }

    return null;
  }

  public static boolean isWindows() {
    // A fixed locale keeps the lowercasing from depending on the default locale's case rules.
    return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
  }

  public static void fillAttributes(DriverPrinter printer) {
    String driver;
    String connection;
    String printerId = printer.printerId;

    String printerKey = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\" + printerId;

    // -2147483646 = HKEY_LOCAL_MACHINE (0x80000002)
    driver = readRegString(-2147483646, printerKey, "Printer Driver");
    connection = readRegString(-2147483646, printerKey, "Port");

    String manufacturer = readRegString(-2147483646, printerKey + "\\PnPData", "Manufacturer");

    if (driver == null) {
      // Network printer connection: -2147483647 = HKEY_CURRENT_USER (0x80000001)
      // javax.print names it \\server\printer; its key is ,,server,printer
      String connId = printerId.replace('\\', ',');
      String printerGuid = readRegString(-2147483647, "Printers\\Connections\\" + connId, "GuidPrinter");
      if (printerGuid != null) {
        // The regex keeps only the server part, so ,,srv,lp yields srv.
        String serverKey = "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Providers\\Client Side Rendering Print Provider\\Servers\\"
                + connId.replaceAll(",,(.+),.+", "$1") + "\\Printers\\" + printerGuid;
        driver = readRegString(-2147483646, serverKey, "Printer Driver");
        connection = readRegString(-2147483646, serverKey + "\\DsSpooler", "portName");
      }
    }

    // The setters run even when a lookup returned null.
    printer.setPrinterDriver(driver);
    printer.setPrinterConnection(connection);
    printer.setPrinterManufacturer(manufacturer);
  }

  public static void main(String[] args) throws Exception {
    // This calls WinReg directly, so any read failure is thrown out of main instead of becoming
    // null.
    System.out.println(WinReg.readString(-2147483646, "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\4BARCODE 4B-2033PA (Copiar 1)\\PnPData", "Manufacturer"));
  }
}
