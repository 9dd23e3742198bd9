/*
 * Writes print data to an attached USB printer through bulk transfers. of() turns a "VID:x PID:y"
 * label into the key of a matching attached device, and open() looks that key up again, asks for
 * permission when it is missing, picks the first bulk OUT endpoint and claims its interface.
 * write() then sends the data in chunks of at most 16384 bytes, and close() releases the interface
 * and clears all connection state. open() must succeed before write(), which otherwise throws.
 */
package com.soltatec.utils.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.soltatec.App;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zaldanor.connection.PrinterSocket;

/**
 * A USB printer written with bulk transfers on its first bulk OUT endpoint. The uid is the
 * device's key in devices() (the UsbManager device name).
 */
public class MUsbPrinter extends PrinterSocket {

    public static final String ACTION_USB_PERMISSION = "com.soltatec.USB_PERMISSION";

    /**
     * Decimal numbers, as printerUsb writes them: "VID:1234 PID:5678" matches with groups 1234 and
     * 5678.
     */
    private static final Pattern VID_PID = Pattern.compile("VID:\\s*(\\d+)\\s*PID:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    private final String uid;
    /**
     * Timeout for each transfer in milliseconds; it is replaced by the value given to open().
     */
    private int timeoutMs = 8000;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    public MUsbPrinter(String uid) {
        this.uid = uid;
    }

    /**
     * Finds the attached device named by "VID:x PID:y" (printerUsb and the tools screen).
     */
    public static PrinterSocket of(String text) {
        Matcher m = VID_PID.matcher(text == null ? "" : text);
        if (!m.find()) {
            throw new IllegalArgumentException("USB printer not defined: " + text);
        }
        int vid = Integer.parseInt(m.group(1));
        int pid = Integer.parseInt(m.group(2));
        Map<String, UsbDevice> devices = devices();
        if (devices != null) {
            for (Map.Entry<String, UsbDevice> e : devices.entrySet()) {
                // The first attached device with both ids wins, and its map key becomes the uid.
                if (e.getValue().getVendorId() == vid && e.getValue().getProductId() == pid) {
                    return new MUsbPrinter(e.getKey());
                }
            }
        }
        throw new IllegalArgumentException("USB printer not connected: " + text);
    }

    public static String printerUsb(int vid, int pid) {
        return "VID:" + vid + " PID:" + pid;
    }

    private static UsbManager manager() {
        return (UsbManager) App.getAppContext().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Attached devices by device name; null without USB host support.
     */
    public static Map<String, UsbDevice> devices() {
        UsbManager manager = manager();
        return manager == null ? null : manager.getDeviceList();
    }

    @Override
    public void open(int timeoutMs) throws IOException {
        this.timeoutMs = timeoutMs;
        UsbManager manager = manager();
        Map<String, UsbDevice> devices = devices();
        UsbDevice device = devices == null ? null : devices.get(uid);
        if (device == null) {
            throw new IOException("USB printer not connected: " + uid);
        }
        // Without permission the system dialog is requested and open() fails at once, so the user
        // has to print again after allowing it. The PendingIntent is mutable so the system can add
        // the device and the grant result to the broadcast.
        if (!manager.hasPermission(device)) {
            Context ctx = App.getAppContext();
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(ctx.getPackageName());
            manager.requestPermission(device, PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_MUTABLE));
            throw new IOException("No permission for the USB printer, allow it and print again");
        }
        // The outer loop stops once endpoint is set and the break ends the inner loop, so the
        // first bulk OUT endpoint across all interfaces is used.
        for (int i = 0; i < device.getInterfaceCount() && endpoint == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = intf;
                    endpoint = ep;
                    break;
                }
            }
        }
        if (endpoint == null) {
            throw new IOException("The USB device has no bulk output: " + uid);
        }
        connection = manager.openDevice(device);
        // The interface is claimed with force set to true, which detaches any kernel driver; on
        // failure close() drops the partly opened connection.
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            close();
            throw new IOException("The USB printer could not be opened: " + uid);
        }
    }

    @Override
    public boolean isConnected() {
        return connection != null;
    }

    @Override
    public void writeByte(int b) throws IOException {
        write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (connection == null) {
            throw new IOException("USB printer not open: " + uid);
        }
        int offset = 0;
        while (offset < data.length) {
            // bulkTransfer may send fewer bytes than asked, so offset advances by the count it
            // returns, and zero or a negative result stops with an error; a 40000-byte job goes as
            // 16384, 16384 and 7232 bytes when each chunk is fully taken.
            int n = connection.bulkTransfer(endpoint, data, offset, Math.min(16384, data.length - offset), timeoutMs);
            if (n <= 0) {
                throw new IOException("USB write failed: " + uid);
            }
            offset += n;
        }
    }

    @Override
    public void close(int delayMs) {
        // There is no flush step here because each bulk transfer has finished when write()
        // returns, so only the delay comes before the release.
        delay(delayMs);
        close();
    }

    @Override
    public void close() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        endpoint = null;
    }

    @Override
    public String name() {
        return "USB " + uid;
    }
}
