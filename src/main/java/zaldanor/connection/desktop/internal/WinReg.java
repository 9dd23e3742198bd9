package zaldanor.connection.desktop.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads a string value of the Windows registry through `reg query`.
 */
public final class WinReg {

  private WinReg() {
  }

  /**
   * hive: HKEY_* handle as an int (-2147483646 = HKEY_LOCAL_MACHINE). Returns null when the key or
   * value is absent; throws off Windows.
   */
  public static String readString(int hive, String key, String valueName) throws Exception {
    if (!WinUtils.isWindows()) {
      throw new UnsupportedOperationException("Windows registry not available");
    }
    String root;
    // Only these four handles are accepted; any other value throws.
    switch (hive) {
      case -2147483648: root = "HKCR"; break;
      case -2147483647: root = "HKCU"; break;
      case -2147483646: root = "HKLM"; break;
      case -2147483645: root = "HKU"; break;
      default: throw new IllegalArgumentException("hive " + hive);
    }
    // Arguments go as separate strings, so spaces in key or value names need no quoting. stderr is
    // merged, so reading one stream drains all output.
    Process p = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName)
            .redirectErrorStream(true).start();
    String value = null;
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      // Value lines read "    <name>    REG_SZ    <data>".
      String line;
      while ((line = r.readLine()) != null) {
        String t = line.trim();
        int type = t.indexOf("    REG_");
        // type > 0 skips lines with nothing before the type, such as the key path line. The name
        // must match valueName, ignoring case.
        if (type > 0 && t.substring(0, type).equalsIgnoreCase(valueName)) {
          String rest = t.substring(type).trim();
          int sp = rest.indexOf("    ");
          // A value with no data after its type reads as "". If several lines match, the last one
          // wins.
          value = sp < 0 ? "" : rest.substring(sp).trim();
        }
      }
    }
    // Called after the output is read to the end. The exit code is unused: a missing key or value
    // simply leaves null.
    p.waitFor();
    return value;
  }
}
