/*
 * Iterates over the rows of a query result and turns each row into an entity through the adapter.
 * Column indexes are resolved once, in the constructor. The cursor advances inside hasNext, so
 * each next call must follow exactly one hasNext call. The cursor is closed when the rows run out
 * or when moving fails.
 */
package ormx.android;

import java.io.Closeable;
import java.util.Iterator;

public class OrmIterator<T> implements Iterable<T>, Iterator<T>, Closeable {

    private boolean next;
    final OrmResult cursor;
    final OrmObjectAdapter<T> adapter;
    final int[] index;

    public OrmIterator(OrmObjectAdapter<T> adapter, OrmResult cursor) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.index = adapter.indexes(cursor);
    }


    @Override
    public boolean hasNext() {
        try {
            // Stored in a field so that the finally block can tell whether the rows ran out.
            next = cursor.moveToNext();

        } catch (Exception e) {
            close();
            throw new RuntimeException(e.getMessage(), e);

        } finally {
            if (!next) {
                close();
            }
        }

        return next;
    }

    @Override
    public T next() {
        try {
            // Reads the row that the last hasNext moved to, using the column indexes cached when
            // the iterator was built.
            return adapter.cursorToEntityOrThrow(cursor, index);

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void remove() {
    }

    @Override
    public void close() {
        OrmUtils.close(cursor);
    }

    /**
     * Returns this same instance, so the rows can be walked by only one for-each loop.
     */
    @Override
    public Iterator<T> iterator() {
        return this;
    }

}
