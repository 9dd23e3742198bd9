/*
 * Static helpers for the printing code: recognising IPv4 text, taking a URL's host, classifying a
 * file as image, PDF, zip, text or raw from either a MIME type or an extension, picking a file
 * extension, cutting text between markers, formatting MAC addresses and sleeping. Every type check
 * first passes its input through normType, then branches on isMime: a slash means it compares
 * against MIME strings, otherwise it looks the bare extension up in one of the EXT_ lists.
 */
package com.soltatec.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import juno.util.Strings;

public class Utils {

    private Utils() {}

    /** An IPv4 address, for find() inside a line. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "\\b(?:(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])\\b");

    /**
     * Lower-case extensions without a dot, because normType lower-cases the input and strips a
     * leading dot before the lookup.
     */
    private static final List<String> EXT_IMAGE = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");
    private static final List<String> EXT_TEXT = Arrays.asList("txt", "text", "csv");
    private static final List<String> EXT_RAW = Arrays.asList("zpl", "epl", "prn", "raw", "bin", "escpos");

    public static boolean isIP(CharSequence s) {
        if (s == null) return false;
        final String ip = s.toString().trim();
        return IP_PATTERN.matcher(ip).matches();
    }

    /** The host of a URL, or null. */
    public static String urlToDns(String url) {
        if (Strings.isEmpty(url)) return null;
        return Uri.parse(url).getHost();
    }

    // Types: a MIME type ("image/png") or a bare extension ("png", ".png").

    private static String normType(String type) {
        if (type == null) return "";
        // Lower-casing and then dropping the parameters and a leading dot give one key, so
        // "Image/PNG; q=1" becomes "image/png" and ".PNG" becomes "png"; null becomes "", which
        // none of the type checks accept.
        String t = type.trim().toLowerCase(Locale.ROOT);
        final int i = t.indexOf(';');
        if (i >= 0) t = t.substring(0, i).trim();
        if (t.startsWith(".")) t = t.substring(1);
        return t;
    }

    private static boolean isMime(String t) {
        return t.indexOf('/') >= 0;
    }

    public static boolean typeIsImage(String type) {
        final String t = normType(type);
        return isMime(t) ? t.startsWith("image/") : EXT_IMAGE.contains(t);
    }

    public static boolean typeIsPdf(String type) {
        final String t = normType(type);
        return isMime(t) ? t.equals("application/pdf") : t.equals("pdf");
    }

    public static boolean typeIsZip(String type) {
        final String t = normType(type);
        return isMime(t)
                ? t.equals("application/zip") || t.equals("application/x-zip") || t.equals("application/x-zip-compressed")
                : t.equals("zip");
    }

    public static boolean typeIsText(String type) {
        final String t = normType(type);
        return isMime(t) ? t.startsWith("text/") : EXT_TEXT.contains(t);
    }

    public static boolean typeIsRaw(String type) {
        final String t = normType(type);
        return isMime(t) ? t.equals("application/octet-stream") : EXT_RAW.contains(t);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        final String t = normType(mimeType);
        // The platform map is asked first, and the subtype is used only when the map has no entry;
        // a subtype with characters outside a-z and 0-9, such as "x-foo" from "application/x-foo",
        // falls back to "bin".
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(t);
        if (Strings.isNotEmpty(ext)) return ext;
        final int i = t.lastIndexOf('/');
        ext = i >= 0 ? t.substring(i + 1) : t;
        return ext.matches("[a-z0-9]+") ? ext : "bin";
    }

    /**
     * The text after start up to end (or to the end of src); null when src is null or lacks start.
     */
    public static String subStr(String src, String start, String end) {
        if (src == null) return null;
        int i = src.indexOf(start);
        if (i < 0) return null;
        i += start.length();
        // The end marker is searched for only after the start marker, so subStr("k=[v] [w]", "[",
        // "]") gives "v".
        final int j = src.indexOf(end, i);
        return j < 0 ? src.substring(i) : src.substring(i, j);
    }

    /** Upper-case letters and digits only: "aa:bb-cc" gives "AABBCC". */
    public static String limpiarMac(String mac) {
        if (mac == null) return "";
        return mac.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /** A device id as a MAC: its first 12 hex digits in pairs, "AA:BB:CC:DD:EE:FF". */
    public static String fMacAddr(String id) {
        // limpiarMac upper-cases first, so lower-case hex digits survive this filter while other
        // letters are dropped; short input is left-padded with zeros and digits past the twelfth
        // are ignored, so "1a2b3c" gives "00:00:00:1A:2B:3C".
        String hex = limpiarMac(id).replaceAll("[^0-9A-F]", "");
        while (hex.length() < 12) hex = "0" + hex;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (sb.length() > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    public static String fMacAddr(NetworkInterface intf) throws SocketException {
        final byte[] mac = intf.getHardwareAddress();
        if (mac == null) return "";
        final StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) sb.append(':');
            // Masking with 0xFF keeps a negative byte to two digits: -1 prints FF, not FFFFFFFF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets callers still see the interruption, while the
            // sleep simply ends early.
            Thread.currentThread().interrupt();
        }
    }
}
