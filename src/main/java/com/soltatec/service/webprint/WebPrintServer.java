/*
 * Runs the web print HTTP server and reports its events. Each route path names a
 * ZebraBrowserPrintController method by string, and the root path echoes the request as JSON. The
 * port comes from preferences. Raw input is checked against the licence, then replayed to every
 * enabled template. Every event goes through message or onFailed, which write the app log, and
 * errors also raise a notification.
 */
package com.soltatec.service.webprint;

import android.util.Log;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ServiceError;
import com.soltatec.service.webprint.http.XHttpResponse;
import com.soltatec.service.webprint.http.XHttpServer;
import com.soltatec.service.webprint.http.XRoutes;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.KeyGen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import juno.io.IOUtils;

public class WebPrintServer extends XHttpServer {
    private static WebPrintServer instance;

    /**
     * Created lazily on the first call and reused after that; WebPrintService builds its own
     * server with new instead.
     */
    public static WebPrintServer getInstance() {
        if( instance == null ) {
            instance = new WebPrintServer();
        }
        return instance;
    }


    @Override
    public void routes(XRoutes r) {
        r.add("/", (req) -> new XHttpResponse(200).json(req));
        // The third argument is a method name, so renaming a controller method must be matched
        // here.
        r.add("/available", ZebraBrowserPrintController.class, "available");
        r.add("/config", ZebraBrowserPrintController.class, "config");
        r.add("/convert", ZebraBrowserPrintController.class, "convert");
        r.add("/default", ZebraBrowserPrintController.class, "defaultPrinter");
        r.add("/read", ZebraBrowserPrintController.class, "read");
        r.add("/write", ZebraBrowserPrintController.class, "write");
    }

    @Override
    public int port() {
        // Read on each call, so a changed preference shows up the next time the port is asked for.
        return AppPref.get().webPrintPort;
    }

    @Override
    public void rawRequest(int port, InputStream in) throws Exception {
        // On a licence failure nothing is printed; the Error message is logged and notified.
        if (!KeyGen.get().puedeProbar()) {
            message("Error", App.getAppResources().getString(R.string.your_license_is_a_trial_license));
            return;
        }
        // The whole stream is buffered so that each template can get its own fresh stream.
        printTemplates(port, IOUtils.readByteArray(in));
    }

    /** Sends the whole job to every enabled template (runs after the licence check). */
    void printTemplates(int port, byte[] data) {
        try {
            // An exception stops the loop, so later templates are not printed and a single Error
            // is reported.
            for(T2bTemplate temp : T2bTemplate.dao().queryForAll()) {
                if( temp.serviceInfo.enabled ) {
                    temp.printInputAsRaw( new ByteArrayInputStream(data) );
                    message("Success", App.lang(R.string.the_request_was_printed_successfully, String.valueOf(port), temp.printername()));
                }
            }
        } catch (Exception e) {
            message("Error", e.getMessage());
        }
    }

    @Override
    public void onFailed(ServiceError e) {
        Log.e("WebPrintServer", e.getMessage(), e);
        // Unlike message, this path notifies for every failure, whatever its title.
        T2bLog.create("Error", e.getMessage());
        App.notificaError(e.title, e.getMessage());
    }

    @Override
    public void message(String title, String message) {
        Log.d("WebPrintServer", "type:'"+ title+"',message:'"+ message+"'");
        T2bLog.create(title, message);
        // Solo los errores se muestran en las notificaciones.
        if(title.equals("Error")) {
            App.notificaError(title, message);
        }
    }

    @Override
    public String name() {
        return "Web Print Server";
    }

}
