/*
 * Runs external commands with Runtime.exec and returns either their text output or whether they
 * exited with status 0, for CupsUtils and DriverPrinter.
 */
package zaldanor.connection.desktop.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringJoiner;

public final class ShellUtils {

    private ShellUtils() {

    }

    /**
     * Joins all lines with the platform line separator, so the final newline is dropped and empty
     * input gives an empty string. Bytes are decoded with the platform default charset. The stream
     * is closed only when close is true, even if reading fails.
     */
    public static String readLines(InputStream inputStream, boolean close) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream));
            StringJoiner b = new StringJoiner(System.getProperty("line.separator"));
            String line;
            while ((line = reader.readLine()) != null) {
                b.add(line);
            }
            return b.toString();
        } finally {
            if (close) {
                inputStream.close();
            }
        }

    }

    /**
     * Reads standard output until end of stream. With close true, each stream read here is closed
     * afterwards.
     */
    public static String readLines(Process process, boolean close) throws IOException {
        String read = readLines(process.getInputStream(), close);
        if (read != null) {
            return read;
        }
        read = readLines(process.getErrorStream(), close);
        if (read != null) {
            return read;
        }
        return "";
    }

    /**
     * Does not wait for the exit code. An IOException from starting or reading is printed to
     * standard output and yields an empty string, which the CUPS parsers treat as no data.
     */
    public static String executeRaw(String... cmd) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(cmd);
            return readLines(process, true);
        } catch (IOException ex) {
            ex.printStackTrace(System.out);
        }
        return "";
    }

    public static boolean execute(String... cmd) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(cmd);
            while (process.getInputStream().read() != -1);
            process.waitFor();
            // Only exit code 0 counts as success. Any exception, including an interrupted wait,
            // prints its trace and returns false.
            return process.exitValue() == 0;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return false;
    }
}
