/*
 * Maps tb_log rows holding a type, a message and a time in epoch milliseconds. create keeps the
 * table from growing past 100 rows by dropping the oldest before each insert. list reads back at
 * most 100 of the newest rows for the chosen types. Both go through DB's instance.
 */
package com.soltatec.model;

import android.content.ContentValues;

import com.soltatec.db.DB;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_log")
public class T2bLog extends OrmModel implements Serializable {
    /**
     * Values written to the type column and used to filter list.
     */
    public static final String LOG = "Log";
    public static final String ERROR = "Error";
    public static final String SUCCESS = "Success";

    @ColumnInfo(primaryKey = true, autoIncrement = true)
    public long log_id;

    @ColumnInfo
    public String type = "";

    @ColumnInfo
    public String message = "";

    @ColumnInfo
    public long datetime;

    public static OrmDao<T2bLog> dao() {
        return DB.getInstance().dao(T2bLog.class);
    }

    /**
     * Newest first by id, capped at 100. An empty set matches nothing only if the builder's
     * where_in behaves that way.
     */
    public static List<T2bLog> list(Set<String> types){
        return DB.getInstance().dao(T2bLog.class)
                .queryBuilder()
                .where_in("type", types.toArray())
                .order_by("log_id", "DESC")
                .limit(100L)
                .get_list(T2bLog.class);
    }

    public static void create(String type, String message){
        // All ids are loaded in ascending order, so index 0 is the oldest row.
        List<ContentValues> data = T2bLog.dao()
            .queryBuilder()
            .select("log_id")
            .order_by("log_id", "ASC")
            .get_list();
        // A single row is removed per call. With 100 rows, holding ids 5 to 104, id 5 goes and the
        // insert brings the count back to 100. A table already above 100 stays at its size.
        if(data.size() >= 100){
            ContentValues l0 = data.get(0);
            T2bLog.dao().deleteById(l0.getAsLong("log_id"));
        }

        T2bLog l = new T2bLog();
        l.type = type;
        l.message = message;
        l.datetime = System.currentTimeMillis();
        T2bLog.dao().insert(l);
    }

    @Override
    public String toString() {
        return "T2bLog{" +
                "log_id=" + log_id +
                ", type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", datetime=" + datetime +
                '}';
    }
}
