package com.soltatec.service.webprint;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.webprint.http.XHttpRequest;
import com.soltatec.service.webprint.http.XHttpResponse;
import com.soltatec.service.webprint.http.XPart;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.KeyGen;
import com.soltatec.utils.printer.MBthPrinter;
import com.soltatec.utils.printer.MUsbPrinter;

import tormeren.Headers;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldanor.connection.EthernetPrinter;
import zaldanor.connection.PrinterSocket;
import zaldanor.image.PixelImageAndroid;
import zaldanor.zpl.ZplAsciiGraphics;

/**
 * Handlers for the routes registered in WebPrintServer; replies follow the JSON shapes shown in
 * each Javadoc.
 */
public class ZebraBrowserPrintController {


    /**
     *
     *  // Simple
     *
     *  {
     *    "printer": [
     *      {
     *        "provider": "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider",
     *        "uid": "C2PAB165217",
     *        "version": 3,
     *        "name": "ZD220-203DPI-ZPL",
     *        "deviceType": "printer",
     *        "connection": "driver",
     *        "manufacturer": "Zebra Technologies"
     *      }
     *    ]
     *  }
     *
     *
     * @param req HttpRequest
     * @return XHttpResponse
     * @throws Exception
     */
    public XHttpResponse available(XHttpRequest req) throws Exception {
        JSONArray printers = new JSONArray();

        // The name filter applies only to bonded Bluetooth devices; USB devices and templates are
        // listed unfiltered.
        FilterPrinter filterPrinter = new FilterPrinter();
        for (BluetoothDevice device : MBthPrinter.getBondedDevices()) {
            if (filterPrinter.apply(device)) {
                printers.put(printerToJson(device.getAddress(), device.getName(), "bluetooth", "None"));
            }
        }

        Map<String, UsbDevice> devices = MUsbPrinter.devices();
        // A null map is treated as no USB devices.
        if(devices != null) {
            for (Map.Entry<String, UsbDevice> device : devices.entrySet()) {
                UsbDevice usbDevice = device.getValue();
                // The name is vendor and product id, e.g. 2655:16, which printerToJson reduces to
                // "265516".
                String name = usbDevice.getVendorId()+":"+usbDevice.getProductId();
                printers.put(printerToJson(device.getKey(), name, "usb", "None"));
            }
        }

        // Templates are listed only when enabled; their uid is the template uuid and connection
        // "ttb", which send routes to printByTemplate.
        if( AppPref.get().webEnabledTemplates ) {
            for (T2bTemplate template : T2bTemplate.dao().queryForAll()) {
                printers.put(printerToJson(template.uuid, template.name, "ttb", "Label Dictate Technologies"));
            }
        }
        JSONObject printer = new JSONObject();
        printer.put("printer", printers);
        return new XHttpResponse(200).json(printer);
    }

    /**
     * {
     *   "printer": {
     *     "provider": "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider",
     *     "uid": "C2PAB165217",
     *     "version": 3,
     *     "name": "ZD220-203DPI-ZPL",
     *     "deviceType": "printer",
     *     "connection": "driver",
     *     "manufacturer": "Zebra Technologies"
     *   }
     * }
     * @param req HttpRequest
     * @return XHttpResponse
     * @throws Exception
     */
    public XHttpResponse defaultPrinter(XHttpRequest req) throws Exception {
        BluetoothDevice defaultPrinter = MBthPrinter.getDefaultDevice();
        if( defaultPrinter == null ) {
            // No default device gives an empty JSON object with status 200, not an error.
            return new XHttpResponse( 200 ).json(new JSONObject());
        }
        JSONObject printer = printerToJson(
                defaultPrinter.getAddress(),
                defaultPrinter.getName(),
                "bluetooth",
                "None"
                );
        return new XHttpResponse( 200 ).json(printer);
    }
    /**
     *
     * {
     *   "printer": {
     *     "provider": "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider",
     *     "uid": "C2PAB165217",
     *     "version": 3,
     *     "name": "ZD220-203DPI-ZPL",
     *     "deviceType": "printer",
     *     "connection": "driver",
     *     "manufacturer": "Zebra Technologies"
     *   }
     * }
     * @param address String
     * @param name String
     * @param connection String
     * @param manufacturer String
     * @return JSONObject
     * @throws Exception
     */
    private static JSONObject printerToJson(String address, String name, String connection, String manufacturer) throws Exception {
        JSONObject printer = new JSONObject();
        printer.put("uid", address);
        // name must be non-null; only ASCII letters and digits are kept, e.g. "ZD220-203DPI-ZPL"
        // becomes "ZD220203DPIZPL".
        printer.put("name", name.replaceAll("[^A-Za-z0-9]", ""));
        printer.put("provider", "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider");
        printer.put("manufacturer", manufacturer);
        printer.put("connection", connection);
        printer.put("deviceType", "printer");
        // The uid is whatever address or key the caller passed; version is always 4 here.
        printer.put("version", 4);
        return printer;
    }

    /**
     * {
     *   "data": "hello world",
     *   "device": {
     *     "version": 3,
     *     "uid": "C2PAB165217",
     *     "deviceType": "printer",
     *     "provider": "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider",
     *     "connection": "driver",
     *     "name": "ZD220-203DPI-ZPL",
     *     "manufacturer": "Zebra Technologies"
     *   }
     * }
     * @param req all request
     * @return XHttpResponse
     * @throws Exception
     */
    public XHttpResponse write(XHttpRequest req) throws Exception {
        // Multipart bodies are first reshaped into the same JSON that the plain body carries.
        if( req.isMultipart() ) {
            return writeMultipart( req );
        } else {
            return writeTextPlain( req.headers, new JSONObject(req.data()));
        }
    }

    /**
     * {
     *   "data": "hello world",
     *   "device": {
     *     "version": 3,
     *     "uid": "C2PAB165217",
     *     "deviceType": "printer",
     *     "provider": "com.zebra.ds.webdriver.desktop.provider.DefaultDeviceProvider",
     *     "connection": "driver",
     *     "name": "ZD220-203DPI-ZPL",
     *     "manufacturer": "Zebra Technologies"
     *   }
     * }
     * @param headers Headers
     * @param json JSONObject
     * @return XHttpResponse
     * @throws Exception
     */
    private XHttpResponse writeTextPlain(Headers headers, JSONObject json) throws Exception {
        // A body without "device" or "data" throws here, before the try, so the caller gets no
        // result JSON.
        JSONObject printer = json.optJSONObject("device");
        String blob = json.getString("data");

        String connection = printer.getString("connection");
        String uid = printer.getString("uid");

        JSONObject data = new JSONObject();
        // Print failures, including a failed licence check, return status 200 with result false
        // and the exception message.
        try {
            String message = print(headers, connection, uid, blob);
            data.put("result", true);
            data.put("message", message);
        } catch (Exception e) {
            data.put("result", false);
            data.put("message", e.getMessage());
        }
        return new XHttpResponse(200).json(data);
    }

    /**
     * Reads the multipart form fields "json" and "blob"; the "blob" field
     * becomes the "data" to print.
     *
     * @param req HttpRequest
     * @return XHttpResponse
     * @throws Exception
     */
    private XHttpResponse writeMultipart(XHttpRequest req) throws Exception {
        JSONObject json = new JSONObject(req.params.get("json"));
        XPart blob = req.files.get("blob");
        // An uploaded "blob" file takes precedence over a plain form field of the same name.
        json.put("data", blob != null ? blob.contentAsString() : req.params.get("blob"));
        return writeTextPlain(req.headers, json );
    }

    /**
     *
     * @param connection  String
     * @param uid String
     * @param data String
     * @return String
     * @throws Exception
     */
    private String print(Headers headers, String connection, String uid, String data) throws Exception {
        // The licence is checked before anything is logged or sent.
        this.validLicense();
        return send(headers, connection, uid, data);
    }

    /** The printing after the licence check. */
    String send(Headers headers, String connection, String uid, String data) throws Exception {
        // The Origin header is the source, with "data" passed as the fallback value.
        String source = headers.value("Origin", "data");
        this.log( App.lang(R.string.the_request_was_printed_successfully, source, uid) );
        // Status queries (~HQES) from Mercado Libre are answered without printing.
        if( source.startsWith("https://www.mercadolibre.com.mx") && data.startsWith("~HQES") ) {
            return "Correct printing";
        }

        // These names must match the connection values that printerToJson emits; "driver" always
        // throws and any other value throws as unsupported.
        switch (connection) {
            case "driver":
                return this.printByDriver(uid, data);
            case "ttb":
                return this.printByTemplate(uid, data);
            case "usb":
                return this.printByUsb(uid, data);
            case "bluetooth":
                return this.printByBluetooth(uid, data);
            case "network":
                return this.printByNetwork(uid, data);
            default:
                throw new Exception(connection+" connection not support");
        }
    }

    private String printByDriver(String printer, String data) throws Exception {
        throw new Exception("Driver connection not support");
    }

    private String printByTemplate(String uuid, String data) throws Exception {
        // uuid is the uid that /available reports for the template.
        T2bTemplate t2bTemplate = T2bTemplate.dao().findByField("uuid", uuid);
        if (t2bTemplate == null) {
            throw new Exception("Specified printer could not be found.");
        }
        t2bTemplate.printRaw(data);
        return "Correct printing";
    }

    private String printByNetwork(String host, String data) throws Exception {
        PrinterSocket ethernetPrinter = new EthernetPrinter(host);
        try {
            // Closed in finally so the connection is released even when the write throws.
            ethernetPrinter.open(8000);
            ethernetPrinter.writeAsciiBuffer(data);
        } finally {
            ethernetPrinter.close(1000);
        }
        return "Correct printing";
    }

    private String printByBluetooth(String mac, String data) throws Exception {
        PrinterSocket mBthPrinter = new MBthPrinter(mac);
        try {
            mBthPrinter.open(8000);
            mBthPrinter.writeAsciiBuffer(data);
        } finally {
            mBthPrinter.close(1000);
        }
        return "Correct printing";
    }

    /**
     *
     * @param printer String
     * @param data String
     * @return String
     * @throws Exception
     */
    private String printByUsb(String printer, String data) throws Exception {
        PrinterSocket mPrinter = new MUsbPrinter(printer);
        try {
            mPrinter.open(8000);
            mPrinter.writeAsciiBuffer(data);
        } finally {
            mPrinter.close(1000);
        }
        return "Correct printing";
    }

    /**
     * Fixed printer status, framed by STX (2) and ETX (3).
     *
     * @param req HttpRequest
     * @return XHttpResponse
     * @throws Exception
     */
    public XHttpResponse read(XHttpRequest req) throws Exception {
        // Fixed text with zeroed error and warning flags; no printer is queried.
        String status = "\n\n  PRINTER STATUS                            \n" +
                "   ERRORS:         0 00000000 00000000      \n" +
                "   WARNINGS:       0 00000000 00000000      \n";

        String text = (char) 2 + status + (char) 3;
        return new XHttpResponse( 200 ).text(text);
    }

    /**
     * {
     *   "application": {
     *   "supportedConversions": {
     *     "jpg": [  "zpl"  ],
     *     "tif": [  "zpl"  ],
     *     "pdf": [  "zpl"  ],
     *     "bmp": [  "zpl"  ],
     *     "pcx": [  "zpl"  ],
     *     "gif": [  "zpl"  ],
     *     "png": [  "zpl"  ],
     *     "jpeg": [ "zpl"  ]
     *   },
     *   "version": "1.3.3",
     *   "apiLevel": 4,
     *   "buildNumber": 445,
     *   "platform": "android"
     *  }
     * }
     * @param req HttpRequest
     * @return XHttpResponse
     * @throws Exception
     */
    public XHttpResponse config(XHttpRequest req) throws Exception {
        // One array shared by every key, so each format maps to ["zpl"].
        JSONArray zplArray = new JSONArray();
        zplArray.put("zpl");

        JSONObject supportedConversion = new JSONObject();
        supportedConversion.put("jpg", zplArray);
        supportedConversion.put("tif", zplArray);
        supportedConversion.put("pdf", zplArray);
        supportedConversion.put("bmp", zplArray);
        supportedConversion.put("pcx", zplArray);
        supportedConversion.put("gif", zplArray);
        supportedConversion.put("png", zplArray);
        supportedConversion.put("jpeg", zplArray);


        JSONObject application = new JSONObject();
        application.put("supportedConversions", supportedConversion);
        application.put("version", "1.3.3");
        application.put("apiLevel", 4);
        application.put("buildNumber", 445);
        application.put("platform", "android");

        JSONObject data = new JSONObject();
        data.put("application", application);

        return new XHttpResponse( 200 ).json( data );
    }

    /**
     * Multipart "json" ({"device":…,"options":{"action":…}}) and "blob" (the image): answers the
     * image as a ZPL ^GFA label, or prints it on the device when options.action is "print".
     */
    public XHttpResponse convert(XHttpRequest req) throws Exception {
        JSONObject json = new JSONObject(req.params.get("json"));
        // A request without a "blob" file part throws here.
        byte[] image = req.files.get("blob").contentAsBytes();
        String zpl = new ZplAsciiGraphics(new PixelImageAndroid(new ByteArrayInputStream(image))).getZplCode(false);
        JSONObject options = json.optJSONObject("options");
        // Prints only when options.action is "print" and a device is given, replacing any "data"
        // with the generated ZPL; otherwise the ZPL is returned as text.
        if (options != null && "print".equals(options.optString("action")) && json.has("device")) {
            json.put("data", zpl);
            return writeTextPlain(req.headers, json);
        }
        return new XHttpResponse(200).text(zpl);
    }

    /**
     * Notifies, logs and throws; writeTextPlain turns the exception into result false.
     */
    private void validLicense() throws Exception {
        if (!KeyGen.get().puedeProbar()) {
            App.notificaError("Error", App.getAppResources().getString(R.string.your_license_is_a_trial_license));
            T2bLog.create("Error", App.getAppResources().getString(R.string.your_license_is_a_trial_license));
            throw new Exception(App.getAppResources().getString(R.string.your_license_is_a_trial_license));
        }
    }

    private void log(String message) {
        T2bLog.create("Log", message);
    }
}
