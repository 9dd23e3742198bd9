package ormx.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * CRUD for one model class. Writes run in a transaction together with the model hooks, so a hook
 * that fails rolls the write back. No method throws a checked exception.
 */
public class OrmDao<T> {

    final OrmDataBase db;
    final OrmObjectAdapter<T> adapter;

    /**
     * The adapter reads annotations by reflection; any failure surfaces as an unchecked exception.
     */
    public OrmDao(OrmDataBase db, Class<T> clazz) {
        this.db = db;
        try {
            this.adapter = new OrmObjectAdapter<>(clazz);
        } catch (Exception e) {
            throw OrmUtils.wrap(e);
        }
    }

    public String tableName() {
        return adapter.table;
    }

    public OrmQueryBuilder<T> queryBuilder() {
        return new OrmQueryBuilder<>(this);
    }

    private OrmField pk() {
        // Checked only when needed, so classes without a key still support queries and inserts.
        if (null == adapter.pk) throw new IllegalStateException(adapter.clazz.getName() + " has no primary key");
        return adapter.pk;
    }

    private String wherePk() {
        return pk().name + " = ?";
    }

    private static boolean isZero(Object key) {
        // Null or numeric zero means the key is not yet assigned; other key types count only when
        // null.
        return null == key || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private interface Work<R> {
        R run() throws Exception;
    }

    /** Runs the work in one transaction, so a hook that fails rolls the whole write back. */
    private <R> R inTransaction(Work<R> work) {
        SQLiteDatabase w = db.getWritableDatabase();
        // Nested calls, such as save calling insert, join this transaction; an inner failure rolls
        // back the outer one too.
        w.beginTransaction();
        try {
            R result = work.run();
            // Reached only when the work returns; without it, endTransaction rolls the write back.
            w.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            throw OrmUtils.wrap(e);
        } finally {
            w.endTransaction();
        }
    }

    /** Inserts; an autoIncrement key of 0 is left to SQLite and the new id written back. */
    public long insert(T obj) {
        return inTransaction(() -> {
            // The hook runs before the values are read, so its changes are stored.
            if (obj instanceof OrmModel) ((OrmModel) obj).onPreInsert();
            OrmField pk = adapter.pk;
            boolean generated = null != pk && pk.info.autoIncrement() && isZero(pk.get(obj));
            // For a generated key the key column is left out, so SQLite assigns the rowid.
            ContentValues values = adapter.toValues(obj, !generated);
            db.log("INSERT " + adapter.table, values);
            long id = db.getWritableDatabase().insertOrThrow(adapter.table, null, values);
            if (generated) {
                Class<?> t = pk.field.getType();
                // Narrowed to int for int and Integer keys, so the value matches the field type.
                pk.set(obj, (t == int.class || t == Integer.class) ? (Object) (int) id : (Object) id);
            }
            if (obj instanceof OrmModel) ((OrmModel) obj).onInsert(id);
            return id;
        });
    }

    /** UPDATE by primary key; returns the rows changed. */
    public int update(T obj) {
        return inTransaction(() -> {
            if (obj instanceof OrmModel) ((OrmModel) obj).onPreUpdate();
            // The key column is kept out of SET and used only in WHERE.
            ContentValues values = adapter.toValues(obj, false);
            Object key = pk().get(obj);
            db.log("UPDATE " + adapter.table + " WHERE " + wherePk(), values, key);
            // rows is 0 when no row has this key; onUpdate still runs.
            int rows = db.getWritableDatabase().update(adapter.table, values, wherePk(), new String[]{OrmUtils.arg(key)});
            if (obj instanceof OrmModel) ((OrmModel) obj).onUpdate(rows);
            return rows;
        });
    }

    /** Inserts when the key is 0 or no row has it, else updates. Returns the key. */
    public long save(T obj) {
        return inTransaction(() -> {
            Object key = pk().get(obj);
            long id;
            // The existence check and the write share one transaction.
            if (isZero(key) || !exists(key)) {
                id = insert(obj);
            } else {
                update(obj);
                id = key instanceof Number ? ((Number) key).longValue() : 0;
            }
            return id;
        });
    }

    /** DELETE by primary key with the destroy hooks; returns the rows deleted. */
    public int destroy(T obj) {
        return inTransaction(() -> {
            // The key is read before the hook, so a hook that changes it does not change which row
            // is deleted.
            Object key = pk().get(obj);
            if (obj instanceof OrmModel) ((OrmModel) obj).onPreDestroy(key);
            int rows = deleteById(key);
            if (obj instanceof OrmModel) ((OrmModel) obj).onDestroy(rows);
            return rows;
        });
    }

    public int deleteById(Object id) {
        // No model hooks and no transaction of its own.
        db.log("DELETE " + adapter.table + " WHERE " + wherePk(), id);
        return db.getWritableDatabase().delete(adapter.table, wherePk(), new String[]{OrmUtils.arg(id)});
    }

    private boolean exists(Object key) {
        // Reads only the key column of at most one row.
        return !queryBuilder().select(pk().name).where(pk().name, key).limit(1).get_list().isEmpty();
    }

    /** The row with this key, or null. */
    public T findById(Object id) {
        if (null == id) return null;
        return queryBuilder().where(pk().name, id).get_first(adapter.clazz);
    }

    /** The first row whose column equals value, or null. */
    public T findByField(String column, Object value) {
        return queryBuilder().where(column, value).get_first(adapter.clazz);
    }

    public List<T> queryForAll() {
        return queryBuilder().get_list(adapter.clazz);
    }

    public List<T> queryForEq(String column, Object value) {
        return queryBuilder().where(column, value).get_list(adapter.clazz);
    }
}
