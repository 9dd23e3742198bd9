package ormx.android;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of one model class to objects and objects to ContentValues, using OrmField for the
 * columns and OrmJoinOne for the children.
 */
public class OrmObjectAdapter<T> {

    public final Class<T> clazz;
    public final String table;
    public final OrmField[] fields;
    public final OrmJoinOne[] joins;
    /** The primaryKey column, or null when the class declares none. */
    public final OrmField pk;

    public OrmObjectAdapter(Class<T> clazz) throws Exception {
        this.clazz = clazz;
        this.table = OrmUtils.tableName(clazz);
        this.fields = OrmField.fields(clazz);
        this.joins = OrmJoinOne.joins(clazz);
        OrmField key = null;
        // The last field marked primaryKey wins; if none is marked, pk stays null.
        for (OrmField f : fields) {
            if (f.info.primaryKey()) key = f;
        }
        this.pk = key;
    }

    /** Cursor index of each field, -1 when the result lacks that column. */
    public int[] indexes(OrmResult cursor) {
        // Column indexes are looked up once per cursor instead of once per row.
        int[] index = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            index[i] = cursor.getColumnIndex(fields[i].name);
        }
        return index;
    }

    /** The current row as a new object; children are not loaded here. */
    public T cursorToEntityOrThrow(OrmResult cursor, int[] index) throws Exception {
        // Needs an accessible no-argument constructor.
        T obj = clazz.getDeclaredConstructor().newInstance();
        for (int i = 0; i < fields.length; i++) {
            // Columns missing from the result, as after select(), leave the field at its default.
            if (index[i] >= 0) fields[i].set(obj, cursor, index[i]);
        }
        return obj;
    }

    /** Every row, then the JoinOne children of all rows (one query per join). Closes the cursor. */
    public List<T> toList(OrmResult cursor) throws Exception {
        List<T> list = new ArrayList<>();
        try {
            int[] index = indexes(cursor);
            while (cursor.moveToNext()) {
                list.add(cursorToEntityOrThrow(cursor, index));
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            OrmUtils.close(cursor);
        }
        // Joins run only when rows exist, so an empty result issues no child queries.
        if (!list.isEmpty()) {
            for (OrmJoinOne join : joins) {
                join.setList(list, cursor);
            }
        }
        return list;
    }

    public ContentValues toValues(T obj, boolean withPk) throws Exception {
        ContentValues values = new ContentValues();
        for (OrmField f : fields) {
            // withPk false leaves out the key column, for UPDATE and for an INSERT with a
            // generated key.
            if (withPk || f != pk) f.toValues(values, obj);
        }
        return values;
    }
}
