/*
 * Lifecycle hooks for insert, update and destroy, each reporting before or after the event. Every
 * default only writes a warning-level log line; subclasses override them to react.
 */
package ormx.android;

import android.util.Log;

public class OrmModel {

    protected void onPreInsert() {
        Log.w("OrmModel", "onPreInsert()");
    }

    protected void onPreUpdate() {
        Log.w("OrmModel", "onPreUpdate()");
    }

    protected void onInsert(Object id) {
        Log.w("OrmModel", "onInsert(id:" + id + ")");
    }

    protected void onUpdate(int rows) {
        Log.w("OrmModel", "onUpdate(rows:" + rows + ")");
    }

    protected void onPreDestroy(Object id) {
        Log.w("OrmModel", "onPreDestroy(id:" + id + ")");
    }

    protected void onDestroy(int rows) {
        Log.w("OrmModel", "onDestroy(rows:" + rows + ")");
    }

}
