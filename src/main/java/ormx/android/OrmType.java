/*
 * Strategy objects that write one Java value into ContentValues and read it back from a cursor
 * column. There are fixed instances for String, int, long, float and boolean, and nullable() wraps
 * one of them so SQL NULL and Java null map to each other. OrmUtils.type picks an instance per
 * field type.
 */
package ormx.android;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts one Java type between a model field and a column.
 */
public abstract class OrmType<T> {

    /**
     * name is the column key in values.
     */
    public abstract void toValues(ContentValues values, String name, T value);

    /**
     * The built-in types read by index only and ignore name.
     */
    public abstract T fromResult(Cursor cursor, String name, int index);

    public static final OrmType<String> STRING = new OrmType<String>() {
        @Override
        public void toValues(ContentValues values, String name, String value) {
            values.put(name, value);
        }

        @Override
        public String fromResult(Cursor cursor, String name, int index) {
            // STRING checks for NULL itself, so OrmUtils.type returns it without the nullable
            // wrapper.
            return cursor.isNull(index) ? null : cursor.getString(index);
        }
    };

    public static final OrmType<Integer> INT = new OrmType<Integer>() {
        @Override
        public void toValues(ContentValues values, String name, Integer value) {
            values.put(name, value);
        }

        @Override
        public Integer fromResult(Cursor cursor, String name, int index) {
            // Reads without an isNull check. Boxed Integer fields get that check from the nullable
            // wrapper.
            return cursor.getInt(index);
        }
    };

    public static final OrmType<Long> LONG = new OrmType<Long>() {
        @Override
        public void toValues(ContentValues values, String name, Long value) {
            values.put(name, value);
        }

        @Override
        public Long fromResult(Cursor cursor, String name, int index) {
            return cursor.getLong(index);
        }
    };

    public static final OrmType<Float> FLOAT = new OrmType<Float>() {
        @Override
        public void toValues(ContentValues values, String name, Float value) {
            values.put(name, value);
        }

        @Override
        public Float fromResult(Cursor cursor, String name, int index) {
            return cursor.getFloat(index);
        }
    };

    /** Stored as INTEGER 0/1. */
    public static final OrmType<Boolean> BOOLEAN = new OrmType<Boolean>() {
        @Override
        public void toValues(ContentValues values, String name, Boolean value) {
            // null is stored as SQL NULL, true as 1 and false as 0.
            values.put(name, null == value ? null : (value ? 1 : 0));
        }

        @Override
        public Boolean fromResult(Cursor cursor, String name, int index) {
            // Any non-zero integer reads as true, so a stored 2 gives true.
            return cursor.getInt(index) != 0;
        }
    };

    /** Boxed types keep SQL NULL as null. */
    static <T> OrmType<T> nullable(final OrmType<T> type) {
        return new OrmType<T>() {
            @Override
            public void toValues(ContentValues values, String name, T value) {
                if (null == value) {
                    values.putNull(name);
                } else {
                    type.toValues(values, name, value);
                }
            }

            @Override
            public T fromResult(Cursor cursor, String name, int index) {
                return cursor.isNull(index) ? null : type.fromResult(cursor, name, index);
            }
        };
    }
}
