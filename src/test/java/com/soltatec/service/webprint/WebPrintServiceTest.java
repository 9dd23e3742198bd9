package com.soltatec.service.webprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.EditText;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.activity.more.WebPrintConfigActivity;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.StartBootReceiver;
import com.soltatec.storage.AppPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import standin.NetworkPrinterStandIn;
import tormeren.Headers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPrintServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<WebPrintService> service;
    WebPrintConfigActivity screen;
    int port;

    /** Types the settings on the screen, flips its switch on and runs the service it starts. */
    void startFromScreen(String filter, boolean templates) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        screen = Robolectric.buildActivity(WebPrintConfigActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtPort)).setText(String.valueOf(port));
        ((EditText) screen.findViewById(R.id.txtFilter)).setText(filter);
        if (templates) screen.findViewById(R.id.chckEnabledTemplates).performClick();
        screen.findViewById(R.id.swRun).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebPrintService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(WebPrintService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) { return; } catch (Exception e) { Thread.sleep(50); }
        }
        throw new AssertionError("server not listening on " + port);
    }

    @Before
    public void freshSettings() {
        ReflectionHelpers.setStaticField(AppPref.class, "instance", null);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    static byte[] exchange(int port, byte[] request) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(request);
            s.shutdownOutput();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return buf.toByteArray();
        }
    }

    /** One HTTP request; returns the body after checking the status code. */
    String http(String method, String path, String contentType, byte[] body, int code) throws Exception {
        String head = method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                + (contentType == null ? "" : "Content-Type: " + contentType + "\r\n")
                + "Content-Length: " + body.length + "\r\n\r\n";
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        req.write(head.getBytes(StandardCharsets.US_ASCII));
        req.write(body);
        byte[] raw = exchange(port, req.toByteArray());
        String res = new String(raw, StandardCharsets.ISO_8859_1);
        assertTrue(res, res.startsWith("HTTP/1.1 " + code));
        int start = res.indexOf("\n\n") + 2;
        // The body is UTF-8 and exactly as long as its Content-Length says.
        assertTrue(res, res.contains("Content-Length: " + (raw.length - start) + "\n"));
        return new String(raw, start, raw.length - start, StandardCharsets.UTF_8);
    }

    String get(String path) throws Exception { return http("GET", path, null, new byte[0], 200); }

    static byte[] multipart(String json, String blobType, byte[] blob) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(("--XB\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json
                + "\r\n--XB\r\nContent-Disposition: form-data; name=\"blob\"; filename=\"blob\"\r\nContent-Type: "
                + blobType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        b.write(blob);
        b.write("\r\n--XB--\r\n".getBytes(StandardCharsets.UTF_8));
        return b.toByteArray();
    }

    static String licence() { return App.getAppResources().getString(R.string.your_license_is_a_trial_license); }

    static boolean logged(String type, String message) {
        for (T2bLog l : T2bLog.dao().queryForAll()) if (l.type.equals(type) && l.message.equals(message)) return true;
        return false;
    }

    static T2bTemplate netTemplate(String name) throws Exception {
        T2bTemplate t = new T2bTemplate();
        t.name = name;
        t.printerType = 1;
        t.printerIp = "127.0.0.1";
        T2bTemplate.dao().save(t);
        return t;
    }

    @Test
    public void screenShowsSavesResetsAndOpensTestPage() {
        WebPrintConfigActivity a = Robolectric.buildActivity(WebPrintConfigActivity.class).setup().get();
        EditText txtPort = a.findViewById(R.id.txtPort);
        assertEquals("9100", txtPort.getText().toString());
        txtPort.setText("9200");
        a.findViewById(R.id.btnTestFromBrowser).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("port=9200"));
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(9200, app.getSharedPreferences("AppPref", Context.MODE_PRIVATE).getInt("webPrintPort", 0));
        a = Robolectric.buildActivity(WebPrintConfigActivity.class).setup().get();
        assertEquals("9200", ((EditText) a.findViewById(R.id.txtPort)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_reset);
        assertEquals("9100", ((EditText) a.findViewById(R.id.txtPort)).getText().toString());
    }

    @Test
    public void switchStartsForegroundServiceThatEchoesAndStops() throws Exception {
        startFromScreen("", false);
        assertEquals(125, shadowOf(service.get()).getLastForegroundNotificationId());
        String text = shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText().toString();
        assertTrue(text, text.contains(String.valueOf(port)));
        JSONObject echo = new JSONObject(get("/?x=1&ni%C3%B1o=a=b"));
        assertEquals("GET", echo.getString("method"));
        String params = echo.get("params").toString();
        assertTrue(params, params.contains(java.net.URLDecoder.decode("ni%C3%B1o") + "=a=b"));
        // With no public folder, a path names no file on the device.
        java.io.File file = java.io.File.createTempFile("page", ".txt");
        http("GET", file.getAbsolutePath(), null, new byte[0], 404);
        screen.findViewById(R.id.swRun).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void availableListsFilteredBluetoothUsbAndTemplates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (String[] d : new String[][]{{"00:11:22:33:44:55", "ZQ520 Printer"}, {"00:11:22:33:44:66", "Headset"}}) {
            BluetoothDevice dev = ShadowBluetoothDevice.newInstance(d[0]);
            shadowOf(dev).setName(d[1]);
            bonded.add(dev);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        UsbDevice usb = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usb, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(usb, "mVendorId", 2655);
        ReflectionHelpers.setField(usb, "mProductId", 7);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        T2bTemplate t = netTemplate("Label one");
        startFromScreen("zq, tsc", true);

        JSONArray list = new JSONObject(get("/available")).getJSONArray("printer");
        assertEquals(list.toString(), 3, list.length());
        String all = list.toString().replace("\\/", "/");
        assertTrue(all, all.contains("\"uid\":\"00:11:22:33:44:55\"") && !all.contains("Headset"));
        assertTrue(all, all.contains("\"uid\":\"/dev/bus/usb/001/002\"") && all.contains("\"name\":\"26557\""));
        assertTrue(all, all.contains("\"uid\":\"" + t.uuid + "\"") && all.contains("\"connection\":\"ttb\""));
    }

    @Test
    public void defaultConfigAndReadRoutes() throws Exception {
        startFromScreen("", false);
        assertEquals(0, new JSONObject(get("/default")).length());
        JSONObject app = new JSONObject(get("/config")).getJSONObject("application");
        assertEquals("zpl", app.getJSONObject("supportedConversions").getJSONArray("png").getString(0));
        String status = get("/read");
        assertTrue(status, status.startsWith("\u0002") && status.contains("PRINTER STATUS") && status.endsWith("\u0003"));
    }

    @Test
    public void writeRefusesWithoutLicenceForJsonAndMultipartBlob() throws Exception {
        startFromScreen("", false);
        String device = "{\"device\":{\"connection\":\"network\",\"uid\":\"127.0.0.1\"}";
        JSONObject r = new JSONObject(http("POST", "/write", "text/plain;charset=UTF-8",
                (device + ",\"data\":\"^XA^XZ\"}").getBytes(StandardCharsets.UTF_8), 200));
        assertFalse(r.getBoolean("result"));
        assertEquals(licence(), r.getString("message"));
        // A blob part that is not text/* still carries the data (it used to end in HTTP 500).
        r = new JSONObject(http("POST", "/write", "multipart/form-data; boundary=XB",
                multipart(device + "}", "application/octet-stream", "^XA^XZ".getBytes()), 200));
        assertEquals(licence(), r.getString("message"));
        assertTrue(logged("Error", licence()));
    }

    @Test
    public void writePrintsBehindTheCheckOnNetworkAndTemplate() throws Exception {
        T2bTemplate t = netTemplate("ttb");
        ZebraBrowserPrintController c = new ZebraBrowserPrintController();
        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(9100)) {
            assertEquals("Correct printing", c.send(new Headers(), "network", "127.0.0.1", "^XA^FDnet^FS^XZ"));
            assertEquals("Correct printing", c.send(new Headers(), "ttb", t.uuid, "^XA^FDttb^FS^XZ"));
            printer.awaitJobs(2, 20000);
            assertTrue(printer.text(), printer.text().contains("^FDnet^FS") && printer.text().contains("^FDttb^FS"));
        }
    }

    @Test
    public void rawJobRefusesWithoutLicenceAndEveryTemplateGetsTheWholeJob() throws Exception {
        netTemplate("one");
        netTemplate("two");
        startFromScreen("", false);
        exchange(port, "^XA^FDraw^FS^XZ\r\n".getBytes());
        for (int i = 0; i < 100 && !logged("Error", licence()); i++) Thread.sleep(50);
        assertTrue(logged("Error", licence()));

        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(9100)) {
            new WebPrintServer().printTemplates(20, "^XA^FDraw^FS^XZ".getBytes());
            printer.awaitJobs(2, 20000);
            assertEquals(printer.text(), 2, printer.text().split("\\^FDraw\\^FS", -1).length - 1);
        }
    }

    @Test
    public void convertTurnsAnImageIntoZpl() throws Exception {
        startFromScreen("", false);
        Bitmap img = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        img.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 2; y++) img.setPixel(x, y, Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        String zpl = http("POST", "/convert", "multipart/form-data; boundary=XB",
                multipart("{\"options\":{\"action\":\"return\",\"fromFormat\":\"png\",\"toFormat\":\"zpl\"}}", "image/png", png.toByteArray()), 200);
        assertTrue(zpl, zpl.startsWith("^XA^GFA,4,4,2,") && zpl.endsWith("^XZ"));
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoRunIsOn() throws Exception {
        AppPref pref = AppPref.get();
        try (ServerSocket s = new ServerSocket(0)) { pref.webPrintPort = s.getLocalPort(); }
        pref.webAutoRun = false;
        new StartBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        pref.webAutoRun = true;
        new StartBootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());
        new StartBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WebPrintService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(WebPrintService.class, started).create().startCommand(0, 1);
        assertEquals(125, shadowOf(service.get()).getLastForegroundNotificationId());
    }
}
