package ormx.android;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor that remembers the database it came from, so joins can query their children.
 */
public class OrmResult extends CursorWrapper {

    public final OrmDataBase db;

    public OrmResult(Cursor cursor, OrmDataBase db) {
        // Closing this also closes the wrapped cursor.
        super(cursor);
        this.db = db;
    }
}
