/*
 * Writes one character sequence to each printer socket in turn, and converts lengths between
 * millimetres and pixels at a given dots-per-inch.
 */
package com.soltatec.utils.printer;

import java.util.ArrayList;
import java.util.List;

import juno.util.Collect;

import zaldanor.connection.PrinterSocket;

public class PrintUtils {

  private PrintUtils() {
  }

  public static String exec(List<PrinterSocket> all, CharSequence bytesOut) throws Exception {
    List<String> oks = new ArrayList<>();
    List<String> errs = new ArrayList<>();
    for (PrinterSocket printerSocket : all) {
      try {
        printerSocket.open(8000);
        printerSocket.writeAscii(bytesOut);
        oks.add(printerSocket.name());
      } catch (Exception ex) {
        errs.add(ex.getMessage());
      } finally {
        printerSocket.close(750);
      }
    }
    // One failed printer makes the whole call throw with every error message joined by "; ", and
    // the names of printers that did succeed are then lost.
    if (!errs.isEmpty()) {
      throw new Exception(Collect.join(errs, "; "));
    }
    return Collect.join(oks, ", ");
  }

  public static int mmToPx(float mm, int dpi) {
    // The cast truncates: 10 mm at 203 dpi is 79.92, so the result is 79.
    return (int) (dpi * (mm / 25.4f));
  }

  public static float pxToMm(int px, int dpi) {
    return (px * 25.4f) / dpi;
  }

}
