/*
 * Builds one SELECT or DELETE on a dao's table. where and where_in append parenthesised conditions
 * and push their bound values into args in the same order as their placeholders. select, order_by
 * and limit fill the rest. cursor() passes these pieces to SQLiteDatabase.query. get_list either
 * copies raw column values or maps rows through the target class's adapter, and get_first reuses
 * it with a limit of 1. A builder holds state across calls, so each chained call adds to the same
 * query.
 */
package ormx.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable query on the dao's table; conditions are joined with AND and values are bound as
 * arguments.
 */
public class OrmQueryBuilder<T> {

    /**
     * The dao supplies the table name, the adapter and the database.
     */
    final OrmDao<T> dao;
    /**
     * Null means every column, because SQLiteDatabase.query treats a null column array that way.
     */
    private String[] columns;
    private final StringBuilder where = new StringBuilder();
    /**
     * Positional arguments. Their order must match the ? placeholders in where, which holds
     * because each where method adds its values in the same call.
     */
    private final List<String> args = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();
    /**
     * Kept as text because query takes the limit as a String. Null adds no LIMIT clause.
     */
    private String limit;

    OrmQueryBuilder(OrmDao<T> dao) {
        this.dao = dao;
    }

    private OrmQueryBuilder<T> and(String condition) {
        // where("a", 1).where("b", null) yields "(a = ?) AND (b IS NULL)" with args ["1"]. The
        // parentheses keep any OR inside a condition scoped.
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(condition).append(')');
        return this;
    }

    /** column = value; a null value matches NULL. */
    public OrmQueryBuilder<T> where(String column, Object value) {
        // "= NULL" never matches in SQL, so a null value becomes IS NULL and binds no argument.
        if (null == value) return and(column + " IS NULL");
        // OrmUtils.arg turns true and false into "1" and "0", the way BOOLEAN columns are stored.
        args.add(OrmUtils.arg(value));
        return and(column + " = ?");
    }

    /** column IN (values); no values match nothing. */
    public OrmQueryBuilder<T> where_in(String column, Object[] values) {
        // "0" is always false in SQLite, so an empty list matches no row instead of producing
        // invalid "IN ()".
        if (null == values || values.length == 0) return and("0");
        StringBuilder in = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            // Values [3, 7] give "id IN (?,?)" and add "3" and "7" to args.
            in.append(i == 0 ? "?" : ",?");
            args.add(OrmUtils.arg(values[i]));
        }
        return and(in.append(')').toString());
    }

    public OrmQueryBuilder<T> select(String... columns) {
        this.columns = columns;
        return this;
    }

    public OrmQueryBuilder<T> order_by(String column, String dir) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append(column);
        // Any direction other than "DESC" in any case, null included, keeps the default ascending
        // order.
        if ("DESC".equalsIgnoreCase(dir)) orderBy.append(" DESC");
        return this;
    }

    public OrmQueryBuilder<T> limit(long limit) {
        // get_first overwrites this with 1.
        this.limit = String.valueOf(limit);
        return this;
    }

    private String selection() {
        return where.length() == 0 ? null : where.toString();
    }

    private String[] selectionArgs() {
        return args.toArray(new String[0]);
    }

    private OrmResult cursor() {
        // The log line is only a readable summary and is not the executed SQL. An unset limit
        // shows as "LIMIT null".
        dao.db.log("SELECT " + dao.adapter.table + " WHERE " + where + " ORDER BY " + orderBy + " LIMIT " + limit, args.toArray());
        // groupBy and having are always null, and an empty orderBy becomes null so no ORDER BY
        // clause is sent.
        Cursor c = dao.db.getReadableDatabase().query(dao.adapter.table, columns, selection(), selectionArgs(),
                null, null, orderBy.length() == 0 ? null : orderBy.toString(), limit);
        return new OrmResult(c, dao.db);
    }

    /** Rows as ContentValues keyed by column name. */
    public List<ContentValues> get_list() {
        List<ContentValues> list = new ArrayList<>();
        OrmResult c = cursor();
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String name = c.getColumnName(i);
                    // Each value is copied by its storage class. The default branch covers text.
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL: values.putNull(name); break;
                        case Cursor.FIELD_TYPE_INTEGER: values.put(name, c.getLong(i)); break;
                        case Cursor.FIELD_TYPE_FLOAT: values.put(name, c.getDouble(i)); break;
                        case Cursor.FIELD_TYPE_BLOB: values.put(name, c.getBlob(i)); break;
                        default: values.put(name, c.getString(i));
                    }
                }
                list.add(values);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            OrmUtils.close(c);
        }
        return list;
    }

    /** Rows mapped to clazz, with their JoinOne children loaded. */
    public <X> List<X> get_list(Class<X> clazz) {
        try {
            // The cursor is this builder's table, but the rows are mapped by the adapter of clazz,
            // which dao(clazz) creates and caches if needed. Fields whose column is missing from
            // the result keep their defaults, and toList closes the cursor.
            return dao.db.dao(clazz).adapter.toList(cursor());
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged, and checked ones such as reflection
            // failures are wrapped.
            throw OrmUtils.wrap(e);
        }
    }

    /** First row mapped to clazz, or null. */
    public <X> X get_first(Class<X> clazz) {
        // This changes the builder itself, so a later get_list on the same builder also returns at
        // most one row.
        limit(1);
        List<X> list = get_list(clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the matching rows without model hooks; returns how many. */
    public int delete() {
        dao.db.log("DELETE " + dao.adapter.table + " WHERE " + where, args.toArray());
        SQLiteDatabase db = dao.db.getWritableDatabase();
        // With no conditions it passes "1", which matches every row so that delete reports how
        // many rows it removed.
        return db.delete(dao.adapter.table, where.length() == 0 ? "1" : where.toString(), selectionArgs());
    }
}
