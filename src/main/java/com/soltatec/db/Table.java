/*
 * Collects the columns and constraints of one table, and createSql joins them into a single CREATE
 * TABLE IF NOT EXISTS statement. Each column method appends a Column and returns it so its options
 * can be chained.
 */
package com.soltatec.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Column and constraint list of one table, filled by a Closure and turned into SQL by Schema.
 */
public class Table {
    final String name;
    /**
     * List order is the column order in the created table and in the ALTER statements Schema
     * issues.
     */
    final List<Column> columns = new ArrayList<>();
    final List<Constraint> constraints = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    private Column add(String column, String type) {
        Column c = new Column(column, type);
        columns.add(c);
        return c;
    }

    /**
     * For example, increments("id") yields the definition "id INTEGER PRIMARY KEY AUTOINCREMENT".
     */
    public Column increments(String column) {
        return add(column, "INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    public Column text(String column) {
        return add(column, "TEXT");
    }

    public Column integer(String column) {
        return add(column, "INTEGER");
    }

    public Column real(String column) {
        return add(column, "REAL");
    }

    /**
     * Constraints are written only when the table is created, after all columns.
     */
    public Constraint foreign(String... columns) {
        Constraint c = new Constraint().foreign(columns);
        constraints.add(c);
        return c;
    }

    /**
     * With increments("id") and text("name") on table t this gives "CREATE TABLE IF NOT EXISTS t
     * (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)"; each constraint follows as its string
     * form after a comma.
     */
    String createSql() {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) builder.append(", ");
            builder.append(columns.get(i).sql());
        }
        for (Constraint c : constraints) {
            builder.append(", ").append(c);
        }
        return builder.append(')').toString();
    }
}
