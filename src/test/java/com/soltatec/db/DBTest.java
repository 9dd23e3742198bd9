/*
 * Tests the app database through DB and the model DAOs under Robolectric. The cases cover one-time
 * seeding of tb_app, a template saved with its service row and replacements, the capped log,
 * deleting an app together with its icon file, and upgrading a version 7 file to version 9. Most
 * tests call DB.init first. The upgrade test instead closes the open database and writes an old
 * schema by hand before calling init.
 */
package com.soltatec.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.soltatec.model.T2bApp;
import com.soltatec.model.T2bLog;
import com.soltatec.model.T2bReplacement;
import com.soltatec.model.T2bTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Row count of table, read through the DB singleton's readable database.
     */
    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DB.getInstance().getReadableDatabase(), table);
    }

    @Test
    public void initCreatesAndSeedsOnce() {
        // Repeated init must not seed again: three calls still leave the 3 seeded rows.
        DB.init(ctx());
        DB.init(ctx());
        DB.init(ctx());
        assertEquals(3, count("tb_app"));
        assertEquals("Web2 Barcode", T2bApp.dao().findById(1L).name);
        // A missing id yields null rather than an exception.
        assertNull(T2bApp.dao().findById(-1L));
    }

    @Test
    public void templateWithChildren() {
        DB.init(ctx());
        T2bTemplate t = new T2bTemplate();
        t.name = "label";
        t.isGap = true;
        t.w = 50.5f;
        t.serviceInfo.path = "/sdcard/in";
        T2bTemplate.dao().insert(t);
        // insert sets the generated template_id on the object.
        assertTrue(t.template_id > 0);

        T2bReplacement r = new T2bReplacement();
        r.template_id = t.template_id;
        r.target = "a";
        r.replacement = "b";
        T2bReplacement.dao().save(r);
        assertTrue(r.replacement_id > 0);
        r.replacement = "c";
        // Saving again with the id set changes the stored row, as the read-back shows.
        T2bReplacement.dao().save(r);
        assertEquals("c", T2bReplacement.dao().findById(r.replacement_id).replacement);

        // Reading back loads the template's service row and replacements along with it, keyed by
        // template_id.
        T2bTemplate f = T2bTemplate.dao().findById(t.template_id);
        assertEquals("label", f.name);
        assertTrue(f.isGap);
        assertEquals(50.5f, f.w, 0f);
        assertEquals(t.uuid, f.uuid);
        assertEquals("/sdcard/in", f.serviceInfo.path);
        assertEquals(t.template_id, f.serviceInfo.template_id);
        assertTrue(f.serviceInfo.service_id > 0);
        assertEquals(1, f.replacements().size());
        assertEquals(f.template_id, T2bTemplate.dao().findByField("uuid", t.uuid).template_id);

        f.name = "renamed";
        f.serviceInfo.enabled = false;
        // update writes both the template and its service row, so enabled false is read back.
        T2bTemplate.dao().update(f);
        List<T2bTemplate> all = T2bTemplate.dao().queryForAll();
        assertEquals(1, all.size());
        assertEquals("renamed", all.get(0).name);
        assertFalse(all.get(0).serviceInfo.enabled);

        // destroy removes the template and also its service and replacement rows, leaving both
        // tables empty.
        T2bTemplate.dao().destroy(all.get(0));
        assertNull(T2bTemplate.dao().findById(t.template_id));
        assertEquals(0, count("tb_service"));
        assertEquals(0, count("tb_replacement"));
    }

    @Test
    public void logKeepsNewest100AndFiltersByType() {
        DB.init(ctx());
        // i runs from 0 to 104, and i % 5 == 0 makes 21 of the 105 rows errors: m0, m5 and so on
        // up to m100.
        for (int i = 0; i < 105; i++) {
            T2bLog.create(i % 5 == 0 ? T2bLog.ERROR : T2bLog.LOG, "m" + i);
        }
        // Only the newest 100 rows stay, m5 to m104. Dropping m0 to m4 removes the error m0, which
        // leaves 20 errors.
        assertEquals(100, count("tb_log"));
        List<T2bLog> errors = T2bLog.list(Collections.singleton(T2bLog.ERROR));
        assertEquals(20, errors.size());
        // Results come newest first, so the first error is m100 and the last of all 100 rows is
        // m5.
        assertEquals("m100", errors.get(0).message);
        for (T2bLog l : errors) assertEquals(T2bLog.ERROR, l.type);
        List<T2bLog> any = T2bLog.list(new HashSet<>(Arrays.asList(T2bLog.ERROR, T2bLog.LOG)));
        assertEquals(100, any.size());
        assertEquals("m5", any.get(99).message);
        // An empty type set matches nothing.
        assertTrue(T2bLog.list(Collections.<String>emptySet()).isEmpty());
    }

    @Test
    public void deleteByUrlRemovesRowAndFavicon() throws Exception {
        DB.init(ctx());
        File icon = new File(ctx().getFilesDir(), "icon.png");
        assertTrue(icon.createNewFile());
        T2bApp a = new T2bApp();
        a.name = "x";
        a.url = "https://x.example/";
        a.imageFile = icon.getPath();
        T2bApp.dao().save(a);
        // The 3 seeded rows plus this one.
        assertEquals(4, count("tb_app"));
        T2bApp.deleteByUrl("https://x.example/");
        assertEquals(3, count("tb_app"));
        // deleteByUrl also deletes the file named in imageFile.
        assertFalse(icon.exists());
    }

    @Test
    public void olderVersionUpgradesAndKeepsRows() {
        DB.getInstance().close(); // the App opened it at start
        // Deleting the file lets the old schema be written from scratch.
        ctx().deleteDatabase("text2barcode.db");
        File path = ctx().getDatabasePath("text2barcode.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // These old tables lack columns the model now reads, such as encoding and listenPort,
        // which init must add.
        old.execSQL("CREATE TABLE tb_template (template_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT,"
                + " name TEXT, printerOpt INTEGER, printerBth TEXT, printerIp TEXT, printerUsb TEXT, isZpl INTEGER,"
                + " dpi INTEGER, w REAL, h REAL, isGap INTEGER, gap REAL, prefix TEXT, suffix TEXT)");
        old.execSQL("CREATE TABLE tb_service (service_id INTEGER PRIMARY KEY AUTOINCREMENT, template_id INTEGER,"
                + " path TEXT, lookFileExt TEXT, lookFileName TEXT, isUnzip INTEGER, postChangeExt TEXT,"
                + " postProccesingFieAction INTEGER, enabled INTEGER)");
        old.execSQL("INSERT INTO tb_template (name, uuid, dpi, w, h, isGap, gap) VALUES ('old', '0', 300, 40, 30, 1, 2)");
        old.execSQL("INSERT INTO tb_service (template_id, path, enabled) VALUES (1, '/old', 1)");
        // Version 7 makes init run the upgrade to version 9.
        old.setVersion(7);
        old.close();

        DB.init(ctx());
        assertEquals(9, DB.getInstance().getReadableDatabase().getVersion());
        T2bTemplate t = T2bTemplate.dao().findById(1L);
        assertEquals("old", t.name);
        assertEquals(300, t.dpi);
        // Columns missing from the old schema get defaults, UTF-8 here and 9100 for listenPort,
        // and the stored uuid 0 is replaced.
        assertEquals("UTF-8", t.encoding);
        assertNotEquals("0", t.uuid);
        assertEquals("/old", t.serviceInfo.path);
        assertEquals(9100, t.serviceInfo.listenPort);
        // The upgrade also seeds tb_app with its 3 rows.
        assertEquals(3, count("tb_app"));
    }
}
