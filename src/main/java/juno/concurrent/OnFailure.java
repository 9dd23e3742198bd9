/*
 * Callback that receives the exception when an Async fails.
 */
package juno.concurrent;

public interface OnFailure {
    void onFailure(Exception e);
}
