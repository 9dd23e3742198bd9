package zaldanor.connection;

/**
 * Prints every byte as hex to System.out, a new line after each LF.
 */
public class DebuggerSocket extends PrinterSocket {

    /**
     * Nothing to open; isConnected always reports true.
     */
    @Override
    public void open(int timeoutMs) {
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void writeByte(int b) {
        // Masked to the low byte so negatives print as two digits, e.g. -1 prints "FF".
        System.out.printf("%02X ", b & 0xFF);
        if ((b & 0xFF) == 0x0A) {
            System.out.println();
        }
        System.out.flush();
    }

    @Override
    public String name() {
        return "debugger";
    }
}
