/*
 * Reflection and SQL helpers shared by the ORM classes. They resolve table and column names from
 * annotations, choose an OrmType per field type, find JavaBean accessors, and turn values into
 * selection arguments. They also close cursors quietly and wrap checked exceptions as unchecked
 * ones.
 */
package ormx.android;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

public class OrmUtils {

    public static String columnName(ColumnInfo info, Field field) {
        // A field userName with no ColumnInfo, or with name "", maps to column "userName".
        return null == info || info.name().isEmpty() ? field.getName() : info.name();
    }

    public static String tableName(Class<?> clazz) {
        TableInfo info = clazz.getAnnotation(TableInfo.class);
        // Without a TableInfo name the simple class name is used, so class User maps to table
        // "User".
        return null == info || info.name().isEmpty() ? clazz.getSimpleName() : info.name();
    }

    /**
     * Primitive types get the plain instances and boxed types get nullable wrappers, so an int
     * column reads NULL through INT while Integer reads it as null. Any other type, such as double
     * or Date, throws IllegalArgumentException. The info argument is not consulted.
     */
    public static OrmType type(ColumnInfo info, Field field) {
        Class<?> t = field.getType();
        if (t == String.class) return OrmType.STRING;
        if (t == int.class) return OrmType.INT;
        if (t == long.class) return OrmType.LONG;
        if (t == float.class) return OrmType.FLOAT;
        if (t == boolean.class) return OrmType.BOOLEAN;
        if (t == Integer.class) return OrmType.nullable(OrmType.INT);
        if (t == Long.class) return OrmType.nullable(OrmType.LONG);
        if (t == Float.class) return OrmType.nullable(OrmType.FLOAT);
        if (t == Boolean.class) return OrmType.nullable(OrmType.BOOLEAN);
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of " + field);
    }

    /** Only a JavaBean getter (getX, or isX for boolean) returning the field's type, else null. */
    public static Method getMethod(Field field, Method[] methods) {
        // Field "active" gives "Active", so getActive() matches, and isActive() also matches for
        // boolean or Boolean fields.
        String cap = capitalize(field.getName());
        boolean bool = field.getType() == boolean.class || field.getType() == Boolean.class;
        for (Method m : methods) {
            // The return type must equal the field type exactly, so an int field skips a getter
            // returning Integer. Static methods and methods with parameters are skipped, and the
            // first match in array order wins.
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getReturnType() != field.getType()) continue;
            if (m.getName().equals("get" + cap) || (bool && m.getName().equals("is" + cap))) {
                return m;
            }
        }
        return null;
    }

    /** Only a JavaBean setter (setX) taking exactly the field's type, else null. */
    public static Method setMethod(Field field, Method[] methods) {
        String name = "set" + capitalize(field.getName());
        for (Method m : methods) {
            // Only the name and single parameter type are checked. The return type may be
            // anything, so fluent setters also match.
            if (!Modifier.isStatic(m.getModifiers()) && m.getName().equals(name)
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == field.getType()) {
                return m;
            }
        }
        return null;
    }

    /** Value as a selection argument; booleans become 1/0 as they are stored. */
    public static String arg(Object value) {
        // A boolean argument is bound as "1" or "0", so where("flag", true) compares against the
        // stored 1. Other values use String.valueOf, which turns null into "null".
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return String.valueOf(value);
    }

    public static void close(Cursor cursor) {
        try {
            // Null or already closed cursors are skipped, and any exception from close is
            // swallowed.
            if (null != cursor && !cursor.isClosed()) cursor.close();
        } catch (Exception ignored) {
        }
    }

    static RuntimeException wrap(Exception e) {
        // The wrapper keeps the original message and sets the original exception as its cause.
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }

    private static String capitalize(String s) {
        // "id" becomes "Id", and an empty name is returned unchanged.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
