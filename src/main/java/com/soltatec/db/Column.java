package com.soltatec.db;

import android.database.DatabaseUtils;

/**
 * One column of a Table; defaultVal and nullable chain.
 */
public class Column {
    final String name;
    final String type;
    private String defaultVal;
    private boolean nullable;

    Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    /** Default written as an SQL literal; the column's affinity converts it. */
    public Column defaultVal(String value) {
        this.defaultVal = value;
        return this;
    }

    public Column nullable() {
        this.nullable = true;
        return this;
    }

    /** Definition for CREATE TABLE and ALTER TABLE ADD COLUMN. */
    String sql() {
        StringBuilder builder = new StringBuilder(name).append(' ').append(type);
        // Nothing here emits NOT NULL, so the column accepts NULL with or without this.
        if (nullable) builder.append(" NULL");
        // The value is always quoted, with inner quotes doubled: "0" becomes '0' and O'Neil
        // becomes 'O''Neil'.
        if (null != defaultVal) builder.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(defaultVal));
        return builder.toString();
    }
}
