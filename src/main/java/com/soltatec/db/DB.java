/*
 * Holds the app's single SQLite database, "text2barcode.db" at schema version 9, behind a static
 * instance. A caller must run init first: it opens the file for writing, which runs creation or
 * upgrade, and then seeds tb_app. Both paths build tables through Migration. Every open turns on
 * foreign keys.
 */
package com.soltatec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ormx.android.OrmDataBase;

public class DB extends OrmDataBase {
    private static final String TAG = "DB";

    /**
     * Null until init runs. Every dao() call in the model classes reads it.
     */
    private static DB db;
    private Context context;

    private DB(Context context) {
        super(context, "text2barcode.db", null, 9);
        this.context = context;
    }

    public static DB getInstance() {
        return db;
    }

    public static void init(Context context) {
        try {
            db = new DB(context);
            // Opening here runs onCreate or onUpgrade before the Seeder writes, so tb_app exists
            // by then.
            db.getWritableDatabase();
            db.setDebug(false);

            new Seeder().run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            new Migration().run(db, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that no version is stamped over missing tables; the next open retries.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion != newVersion){
            try {
                // Any version change reruns the full set of table definitions with empty set to
                // false.
                new Migration().run(db, false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite turns this off on each new connection. Without it, the CASCADE deletes declared
        // in Migration would not fire.
        db.execSQL("PRAGMA foreign_keys=on;");
    }
}
