/*
 * Keeps the web print and licence settings as public fields of a single shared object. get creates
 * it on first use and fills every field from the preferences file, with defaults for absent keys;
 * after that, callers read and change the fields in memory, and nothing reaches storage until
 * guardar writes all fields back at once. deviceId works apart from those fields, reading
 * ANDROID_ID and, when that is empty, a random id kept in the same file.
 */
package com.soltatec.storage;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.soltatec.App;

import java.security.SecureRandom;

import juno.util.Strings;

/**
 * Application settings (web print and licence), kept in the "AppPref" preferences file.
 */
public class AppPref {
    private static final String TAG = "AppPref";
    /**
     * Created on the first get call and reused for the life of the process.
     */
    private static AppPref instance;

    // Web print
    public boolean webAutoRun;
    public String webFilterPrinter = "";
    public int webPrintPort = 9100;
    public boolean webEnabledTemplates;

    // Licence
    public String versionAct = "";
    public long fecha_inicio;
    public long fecha_fin;
    public long fecha_uso;
    public String codAct = "";
    public String emailCli = "";
    public int activaciones;
    public long llave;

    private AppPref() {}

    /**
     * Loads only once; later calls return the same object, including any field changes not yet
     * saved by guardar.
     */
    public static synchronized AppPref get() {
        if (instance == null) {
            instance = new AppPref();
            instance.load(preferences());
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        // The file name is TAG, "AppPref", so fields and the fallback device id share one
        // preferences file.
        return App.getSharedPreferences(TAG);
    }

    /**
     * Defaults here match the field initializers, so a first run reads port 9100, empty strings
     * and zeros.
     */
    private void load(SharedPreferences p) {
        webAutoRun = p.getBoolean("webAutoRun", false);
        webFilterPrinter = p.getString("webFilterPrinter", "");
        webPrintPort = p.getInt("webPrintPort", 9100);
        webEnabledTemplates = p.getBoolean("webEnabledTemplates", false);
        versionAct = p.getString("versionAct", "");
        fecha_inicio = p.getLong("fecha_inicio", 0);
        fecha_fin = p.getLong("fecha_fin", 0);
        fecha_uso = p.getLong("fecha_uso", 0);
        codAct = p.getString("codAct", "");
        emailCli = p.getString("emailCli", "");
        activaciones = p.getInt("activaciones", 0);
        llave = p.getLong("llave", 0);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, which becomes this
     * method's result.
     */
    public boolean guardar() {
        return preferences().edit()
                .putBoolean("webAutoRun", webAutoRun)
                .putString("webFilterPrinter", webFilterPrinter == null ? "" : webFilterPrinter)
                .putInt("webPrintPort", webPrintPort)
                .putBoolean("webEnabledTemplates", webEnabledTemplates)
                .putString("versionAct", versionAct)
                .putLong("fecha_inicio", fecha_inicio)
                .putLong("fecha_fin", fecha_fin)
                .putLong("fecha_uso", fecha_uso)
                .putString("codAct", codAct)
                .putString("emailCli", emailCli)
                .putInt("activaciones", activaciones)
                .putLong("llave", llave)
                .commit();
    }

    /**
     * True while the licence end date has not passed.
     */
    public boolean vigente() {
        // fecha_fin is compared with epoch milliseconds, so an end date never stored (0) makes
        // this false.
        return System.currentTimeMillis() < fecha_fin;
    }

    /**
     * ANDROID_ID, or (when the system gives none) a random id generated once and kept.
     */
    @SuppressLint("HardwareIds")
    public String deviceId() {
        String id = Settings.Secure.getString(App.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The stored deviceId key is read only when ANDROID_ID is empty or null.
        if (Strings.isNotEmpty(id)) return id;

        SharedPreferences p = preferences();
        id = p.getString("deviceId", null);
        if (Strings.isEmpty(id)) {
            // Eight random bytes become 16 hex digits; masking with 0xFF makes a negative byte
            // such as -1 print as "ff".
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
            id = sb.toString();
            // commit stores the id at once so every later call without ANDROID_ID returns this
            // same value.
            p.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
