/*
 * Starts the app under Robolectric and checks what start-up leaves behind: the app singleton, an
 * open database holding three seeded T2bApp rows, and a device key made from this device's id.
 */
package com.soltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.soltatec.db.DB;
import com.soltatec.model.T2bApp;
import com.soltatec.storage.AppPref;
import com.soltatec.utils.KeyGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartOpensSeededDatabaseAndGeneratesTheDeviceKey() throws Exception {
        // App.getApp must return the application instance that Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), App.getApp());
        assertNotNull(DB.getInstance());
        // Exactly three rows exist when the seeded database is first opened.
        assertEquals(3, T2bApp.dao().queryForAll().size());
        // generarLlave ran with this device's id: its key is the one KeyGen recognises
        KeyGen k = KeyGen.get();
        assertTrue(k.isKey(k.key(AppPref.get().deviceId())));
    }
}
