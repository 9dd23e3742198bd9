/*
 * Connects to a Bluetooth printer by its address and streams bytes to it. of() extracts the
 * address from a saved label, the static helpers list bonded devices or build such labels, and
 * open() connects an RFCOMM socket on the serial port UUID. The write methods need a successful
 * open() first, since out is set only there. close() clears both socket and out, so the same
 * object can be opened again.
 */
package com.soltatec.utils.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zaldanor.connection.PrinterSocket;

/**
 * A Bluetooth printer over an RFCOMM serial port (SPP) socket.
 */
public class MBthPrinter extends PrinterSocket {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Six hex pairs separated by colons, found anywhere in the text with find().
     */
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");

    private final String mac;
    private BluetoothSocket socket;
    private OutputStream out;

    public MBthPrinter(String mac) {
        this.mac = mac;
    }

    /**
     * Reads the address out of "NAME (AA:BB:CC:DD:EE:FF)" (printerBth and the tools screen) or a
     * bare address.
     */
    public static PrinterSocket of(String text) {
        Matcher m = MAC.matcher(text == null ? "" : text);
        if (!m.find()) {
            throw new IllegalArgumentException("Bluetooth printer not defined: " + text);
        }
        // Upper-casing means lower-case input still gives the form getRemoteDevice accepts:
        // "Printer (aa:bb:cc:dd:ee:ff)" yields AA:BB:CC:DD:EE:FF.
        return new MBthPrinter(m.group().toUpperCase());
    }

    public static String printerBth(String name, String addr) {
        return name + " (" + addr + ")";
    }

    public static Iterable<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter or a null set gives an empty iterable, so callers can loop without
        // null checks.
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
    }

    /**
     * The first bonded printer (device class imaging), or null.
     */
    public static BluetoothDevice getDefaultDevice() {
        for (BluetoothDevice device : getBondedDevices()) {
            BluetoothClass c = device.getBluetoothClass();
            if (c != null && c.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void open(int timeoutMs) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IOException("Bluetooth not available");
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            s.connect();
            out = s.getOutputStream();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignore) {
            }
            throw e;
        }
        socket = s;
    }

    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public void writeByte(int b) throws IOException {
        stream().write(b);
    }

    @Override
    public void write(byte[] data) throws IOException {
        stream().write(data);
    }

    private OutputStream stream() throws IOException {
        if (out == null) {
            throw new IOException("Bluetooth printer not open: " + mac);
        }
        return out;
    }

    @Override
    public void close(int delayMs) {
        // The stream is flushed, then delay(delayMs) gives the printer time to take the buffered
        // bytes before the socket closes; a flush error is ignored so that the close still
        // happens.
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException ignore) {
        }
        delay(delayMs);
        close();
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignore) {
        }
        socket = null;
        out = null;
    }

    @Override
    public String name() {
        return "Bluetooth " + mac;
    }
}
