/*
 * Contract for background work that returns a value or throws any exception.
 */
package juno.concurrent;

public interface Task<T> {
    T doInBackground() throws Exception;
}
