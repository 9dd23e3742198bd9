package juno.concurrent;

/** A result computed elsewhere; callbacks run on the Android main thread. */
public interface Async<T> {

    /**
     * Registers the callbacks; a result that came earlier is still delivered.
     */
    Async<T> then(OnResponse<T> success, OnFailure failure);

    /** Blocks until done; returns the value or throws the failure. Don't call on the main thread. */
    T await() throws Exception;
}
