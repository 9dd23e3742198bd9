/*
 * Binds one annotated public field of a model class to a database column. It reads and writes
 * through the field's getter and setter when they exist, and through direct field access
 * otherwise. Values are converted to and from ContentValues and Cursor rows by the column's
 * OrmType. Because the class is a CharSequence, an instance can be passed wherever a column name
 * is expected.
 */
package ormx.android;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ormx.android.annot.ColumnInfo;

public class OrmField<T> implements CharSequence {

    /**
     * Backs every read and write when the matching accessor method is null.
     */
    public final Field field;
    final Method get;
    final Method set;
    public final ColumnInfo info;
    public final OrmType<T> type;
    public final String name;


    private OrmField(Field field, Method get, Method set, ColumnInfo info) throws Exception {
        super();
        this.field = field;
        this.get = get;
        this.set = set;
        this.info = info;
        // Resolved once here from the annotation and the field, and then reused as the map key,
        // the cursor column and the CharSequence text.
        this.name = OrmUtils.columnName(info, field);
        this.type = OrmUtils.type(info, field);
    }

    public T get(Object obj) throws Exception {
        return (T) (null != get ? get.invoke(obj) : field.get(obj));
    }

    public void toValues(ContentValues values, Object obj) throws Exception {
        type.toValues(values, name, get(obj));
    }

    public void set(Object obj, T value) throws Exception {
        if (null != set) {
            set.invoke(obj, value);
        } else {
            field.set(obj, value);
        }
    }

    /**
     * The index is the cursor column position, and it is given to the type converter together with
     * the column name.
     */
    public void set(Object obj, Cursor cursor, int index) throws Exception {
        set(obj, type.fromResult(cursor, name, index));
    }



    @Override
    public int length() {
        return name.length();
    }

    @Override
    public char charAt(int index) {
        return name.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    public String toString() {
        return name;
    }



    /**
     * Uses only public fields, so a non-public field with ColumnInfo is never mapped. The array is
     * sized for the worst case and then trimmed to the count of annotated fields, which gives an
     * empty array when none are annotated.
     */
    static OrmField[] fields(Class<?> clazz) throws Exception {
        Field[] fields = clazz.getFields();
        Method[] methods = clazz.getMethods();

        OrmField[] values = new OrmField[fields.length];
        int len = 0;

        for (Field field : fields) {
            ColumnInfo info = field.getAnnotation(ColumnInfo.class);
            if (null != info) {
                Method get = OrmUtils.getMethod(field, methods);
                Method set = OrmUtils.setMethod(field, methods);
                values[len++] = new OrmField(field, get, set, info);
            }
        }

        OrmField[] result = new OrmField[len];
        System.arraycopy(values, 0, result, 0, len);
        return result;
    }
}
