/*
 * Base SQLiteOpenHelper for the ORM. dao() lazily builds and caches one OrmDao per model class,
 * and the daos and query builders call log() before each statement.
 */
package ormx.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteOpenHelper that hands out one OrmDao per model class.
 */
public abstract class OrmDataBase extends SQLiteOpenHelper {
    private static final String TAG = "OrmDataBase";

    /**
     * Cache of daos keyed by model class. It is guarded by synchronizing on the map itself in
     * dao().
     */
    private final Map<Class<?>, OrmDao<?>> daos = new HashMap<>();
    /**
     * Volatile, so a flag set on one thread is seen by log() calls running on others.
     */
    private volatile boolean debug;

    public OrmDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** Logs every statement the daos run. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public <T> OrmDao<T> dao(Class<T> clazz) {
        synchronized (daos) {
            // The unchecked cast holds because each entry is stored under its own class key.
            OrmDao<T> dao = (OrmDao<T>) daos.get(clazz);
            if (null == dao) {
                // Building a dao builds its adapter by reflection, so this runs once per class. A
                // failure there is rethrown as a RuntimeException and nothing is cached.
                dao = new OrmDao<>(this, clazz);
                daos.put(clazz, dao);
            }
            return dao;
        }
    }

    void log(String sql, Object... args) {
        // The args are shown with Arrays.toString, so the log reads like "SELECT ... [1, abc]".
        if (debug) Log.d(TAG, sql + " " + Arrays.toString(args));
    }
}
