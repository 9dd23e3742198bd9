/*
 * Tracks whether the app is licensed on this device. A device key is derived from a cleaned MAC
 * address encrypted by Cifrar and folded into a long. generarLlave must run first to hold the
 * expected key, because isKey rejects every value while that key is still -1. errors checks the
 * saved preferences for the expected major version, an unexpired term and a matching stored key.
 * activate writes new license data and validates it before saving, and puedeProbar falls back to
 * the trial state when no license is active.
 */
package com.soltatec.utils;

import android.util.Log;

import com.soltatec.storage.AppPref;
import com.soltatec.storage.Prueba;

import java.util.Date;

import juno.util.Convert;
import juno.util.Dates;
import juno.util.Strings;

public class KeyGen {


    private final static KeyGen INSTANCIA = new KeyGen();

    /**
     * Expected device key; -1 means generarLlave has not run yet.
     */
    private long llave;

    private final Cifrar cifrar;

    private KeyGen() {
        llave = -1;
        cifrar = new Cifrar();
    }

    public static KeyGen get() {
        return INSTANCIA;
    }

    public void generarLlave(String nmac) throws Exception {
        llave = key(nmac);
    }

    private static int nversion(String version) {
        if (Strings.isEmpty(version)) return -1;
        StringBuilder placeholder = new StringBuilder();
        for (char c : version.toCharArray()) {
            if (c == '.') break;
            placeholder.append(c);
        }
        // Only the part before the first dot counts, so "1.3.3" gives 1 and "12.0" gives 12. Empty
        // or non-numeric text gives -1.
        return Convert.toInt(placeholder, -1);
    }


    public String errors() {
        AppPref p = AppPref.get();

        int actual = nversion(p.versionAct);
        int esperada = nversion("1.3.3");
        // Checks run in a fixed order, and only the first failing message is returned; null means
        // the license is valid.
        if (actual != esperada) return "The '" + esperada + "' version is not compatible with the '" + actual + "'";

        if (!p.vigente()) return "The software has expired";
        if (!isKey(p.llave)) return "Invalid code";
        return null;
    }

    public boolean llave_activa() {
        return errors() == null;
    }

    /**
     * Pregunta si se puede acceder
     */
    public boolean puedeProbar() {
        return llave_activa() ? true : Prueba.get().puedeProbar();
    }

    public long key(String nmac) throws Exception {
        final String llaveMac = cifrar.cifraString(Utils.limpiarMac(nmac));
        
        long suma = 0L;        
        for (int i = 0; i < llaveMac.length(); i++) {
            // Each step doubles the running sum and adds the next character code: "AB" gives 65,
            // then 65*2+66 = 196.
            suma = suma * 2L + llaveMac.charAt(i);
        }
        return suma;
    }

    public boolean isKey(long suma) {
        // Zero or negative sums never match, so the 0 written by deactivate always reads as
        // invalid.
        return llave != -1 && suma > 0 && llave == suma;
    }

    public void activate(String codAct,
                         String emailCli,
                         int activaciones,
                         Date finalizacion) throws Exception {

        Log.w("KeyGen", "activate");

        final AppPref prefs = AppPref.get();
        final long k = key(prefs.deviceId());
        // The device id must produce the key already held from generarLlave before anything is
        // written.
        if (!isKey(k)) throw new Exception("The device id is incorrect");
        Log.w("KeyGen", "isKey " + Dates.dateTimeFormat());

        prefs.versionAct = "1.3.3";
        prefs.fecha_inicio = Dates.calendarWithoutTime().getTimeInMillis();
        prefs.fecha_fin = finalizacion.getTime();
        // Any positive usage date is cleared when a new license is written.
        if (prefs.fecha_uso > 0) prefs.fecha_uso = 0;
        prefs.codAct = codAct;
        prefs.emailCli = emailCli;
        prefs.activaciones =  activaciones;
        prefs.llave = k;
        final String error = errors();
        // The fields above are already set on the shared prefs object, but guardar only runs when
        // validation passes, so a failure leaves nothing saved.
        if (error != null) throw new Exception(error);
        prefs.guardar();
    }

    /**
     * Disable
     */
    public void deactivate() throws Exception {
        final AppPref prefs = AppPref.get();
        prefs.llave = 0;
        prefs.guardar();
    }
}
