package com.soltatec.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.soltatec.utils.KeyGen;

import java.util.Calendar;

import juno.util.Dates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence rules: KeyGen.errors / puedeProbar and the demo's Prueba.puedeProbar. No valid key or demo is made. */
@RunWith(RobolectricTestRunner.class)
public class PruebaTest {

    private static long day(int offset) {
        Calendar c = Dates.calendarWithoutTime();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis();
    }

    /** Writes Prueba's own prefs as the app does after a demo with these days (relative to today). */
    private static boolean demo(int inicio, int uso, int fin) {
        Prueba p = new Prueba();
        p.fecha_inicio = day(inicio);
        p.fecha_uso = day(uso);
        p.fecha_fin = day(fin);
        p.active_demo = true;
        Prueba.save(p, Prueba.preferences().edit());
        return Prueba.get().puedeProbar();
    }

    @Test
    public void demoRefusedWhenTooLongExpiredRolledBackOrNeverStarted() {
        assertFalse("never started", Prueba.get().puedeProbar());
        assertFalse("neither key nor demo", KeyGen.get().puedeProbar());
        assertFalse("over-long demo (15 days)", demo(-10, 0, 5));
        assertFalse("ended today", demo(-7, -1, 0));
        assertFalse("clock rolled back", demo(-3, 1, 4));
        assertFalse("used before its start", demo(-3, -4, 4));
        assertFalse(KeyGen.get().puedeProbar());
    }

    @Test
    public void keyErrorsCheckVersionThenEndDateThenKey() {
        AppPref p = AppPref.get();
        String version = p.versionAct;
        long fin = p.fecha_fin, llave = p.llave;
        try {
            assertEquals("The '1' version is not compatible with the '-1'", KeyGen.get().errors());
            p.versionAct = "2.0.0";
            assertEquals("The '1' version is not compatible with the '2'", KeyGen.get().errors());
            // an expired licence
            p.versionAct = "1.3.3";
            p.fecha_fin = System.currentTimeMillis() - 1000;
            assertEquals("The software has expired", KeyGen.get().errors());
            // a deactivated one: in date, key 0
            p.fecha_fin = day(30);
            p.llave = 0;
            assertEquals("Invalid code", KeyGen.get().errors());
            p.llave = 12345;
            assertEquals("Invalid code", KeyGen.get().errors());
            assertFalse(KeyGen.get().llave_activa());
            assertFalse(KeyGen.get().puedeProbar());
        } finally {
            p.versionAct = version;
            p.fecha_fin = fin;
            p.llave = llave;
        }
    }
}
