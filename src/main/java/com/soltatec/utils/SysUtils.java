/*
 * Reads network facts from the device: a MAC address for the wired or Wi-Fi interface, a local IP
 * address, and a hex rendering of bytes. getAnyMacAddr and ip both walk the list from
 * networkInterfaces, taking the first interface that fits. getAnyMacAddr may switch Wi-Fi on to
 * read the wlan0 address and switches it back off afterwards if it started off. ip skips down and
 * virtual interfaces and returns the first private, non-loopback address of the requested family,
 * or null.
 */
package com.soltatec.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.soltatec.App;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class SysUtils {

    private SysUtils() {}

    public static String getAnyMacAddr() throws Exception {
        WifiManager wifiManager;
        boolean wifiWasEnabled;
        String res = "";
        for (NetworkInterface intf : networkInterfaces()) {
            final String name = intf.getName();

            // Whichever of eth0 or wlan0 comes first in the enumeration is used, and the loop ends
            // there; with neither present the result is an empty string.
            if (name.equalsIgnoreCase("eth0")) {
                res = Utils.fMacAddr(intf);
                break;
            }

            if (!name.equalsIgnoreCase("wlan0")) continue;

            // SOLO PUEDE OBTENER MAC ACTIVANDO EL WIFI
            wifiManager = (WifiManager) App.getService(Context.WIFI_SERVICE);
            wifiWasEnabled = wifiManager.isWifiEnabled();

            // Si la wifi no está activa, activarla y esperar a que lo esté, hasta 10 segundos:
            // la plataforma puede rechazar o ignorar la petición.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                // 2000 polls of 5 ms bound the wait at about 10 seconds.
                for (int i = 0; i < 2000 && !wifiManager.isWifiEnabled(); i++) {
                    Log.d("SysUtils", "Waiting for the wifi to be activated");
                    Thread.sleep(5);
                }
            }

            res = Utils.fMacAddr(intf);
            // Wi-Fi is switched back off only when this method turned it on.
            if (!wifiWasEnabled) wifiManager.setWifiEnabled(false);
            break;
        }
        return res;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int number = bytes[i] & 0xFF;
            // Pads values below 16 so each byte is two digits: {0x0A, 0xFF} gives "0AFF".
            if (number < 0x10) hex.append("0");
            hex.append(Integer.toHexString(number).toUpperCase());
        }
        return hex.toString();
    }


    public static ArrayList<NetworkInterface> networkInterfaces() throws Exception {
        ArrayList<NetworkInterface> res = new ArrayList<NetworkInterface>();
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface e = en.nextElement();
            d("", e);
            res.add(e);
        }
        return res;
    }

    public static void d(String tag, NetworkInterface intf) throws Exception {
    }

    public static String ip(boolean ip4) {

        try {
            for (NetworkInterface intf : networkInterfaces()) {

                // Interfaces whose display name mentions VirtualBox are skipped alongside those
                // that report themselves as virtual.
                if (intf.getDisplayName().contains("VirtualBox") || intf.isVirtual()) continue;

                if (!intf.isUp()) continue;

                final String res = ip(intf, ip4);
                if (res != null) return res;
            }
        } catch (Exception ex) {

        }
        return null;
    }

    public static String ip(NetworkInterface intf, boolean ip4) {
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
            InetAddress inetAddress = enumIpAddr.nextElement();
            // Only private-range addresses qualify, such as 192.168.x.x or 10.x.x.x for IPv4;
            // public and link-local addresses are skipped.
            if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                final String ipName = inetAddress.getHostAddress();
                // IPv6 text always contains a colon and IPv4 never does, so the colon decides the
                // family.
                final boolean isIPv4 = ipName.indexOf(':') < 0;

                if (ip4) {
                    if (isIPv4) return ipName;
                } else {
                    if (!isIPv4) {
                        int delim = ipName.indexOf('%'); // drop ip6 zone suffix
                        // Removes the scope suffix and uppercases, so "fec0::1%2" becomes
                        // "FEC0::1".
                        return (delim < 0 ? ipName : ipName.substring(0, delim)).toUpperCase();
                    }
                }
            }
        }
        return null;
    }
}
