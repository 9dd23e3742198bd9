/*
 * Callback that receives the value when an Async succeeds.
 */
package juno.concurrent;

public interface OnResponse<T> {
    void onResponse(T result);
}
