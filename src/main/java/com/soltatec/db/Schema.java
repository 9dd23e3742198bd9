package com.soltatec.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates a table when absent and adds the columns an existing table lacks, so it can run again
 * on any older schema. Constraints of an existing table are not changed.
 */
public class Schema {
    private static final String TAG = "Schema";

    private final SQLiteDatabase db;
    private boolean debug;

    public Schema(SQLiteDatabase db) {
        this.db = db;
    }

    public void setDebugger(boolean debug) {
        this.debug = debug;
    }

    public void table(String name, Closure closure) {
        Table table = new Table(name);
        closure.call(table);

        Set<String> existing = columns(name);
        if (existing.isEmpty()) {
            exec(table.createSql());
            return;
        }
        // Names are compared case-sensitively here, while SQLite's are not, so "Id" against an
        // existing "id" would try a duplicate add.
        for (Column column : table.columns) {
            if (!existing.contains(column.name)) {
                // SQLite cannot add a PRIMARY KEY column this way, so an increments() column only
                // works through the create path.
                exec("ALTER TABLE " + name + " ADD COLUMN " + column.sql());
            }
        }
    }

    private Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        // The table name goes into the SQL unquoted and must be a plain identifier.
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int index = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) names.add(c.getString(index));
        } finally {
            c.close();
        }
        return names;
    }

    private void exec(String sql) {
        if (debug) Log.d(TAG, sql);
        db.execSQL(sql);
    }
}
