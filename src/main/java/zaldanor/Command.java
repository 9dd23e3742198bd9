/*
 * Gives command builders write methods that send bytes to the shared PrinterSocket at once. Each
 * checked IOException is turned into an unchecked one, so builder code needs no throws clauses.
 */
package zaldanor;

import java.io.IOException;

import zaldanor.connection.PrinterSocket;

/**
 * Base of the command builders: writes go straight to the socket, and I/O failures surface as
 * RuntimeException.
 */
public abstract class Command {

    protected final PrinterSocket printerSocket;

    public Command(PrinterSocket printerSocket) {
        this.printerSocket = printerSocket;
    }

    /**
     * A failed write surfaces as a RuntimeException that wraps the IOException.
     */
    public void write(byte[] data) {
        try {
            printerSocket.write(data);
        } catch (IOException e) {
            throwException(e);
        }
    }

    public void write(String text) {
        try {
            printerSocket.writeString(text);
        } catch (IOException e) {
            throwException(e);
        }
    }

    public void write(int b) {
        try {
            printerSocket.writeByte(b);
        } catch (IOException e) {
            throwException(e);
        }
    }

    /**
     * Sleeps on the calling thread; an interrupt ends the wait early and sets the interrupt flag
     * again.
     */
    public void delay(long ms) {
        PrinterSocket.delay(ms);
    }

    /**
     * A RuntimeException is rethrown unchanged; a checked exception is wrapped, keeping it as the
     * cause.
     */
    public void throwException(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new RuntimeException(e);
    }
}
