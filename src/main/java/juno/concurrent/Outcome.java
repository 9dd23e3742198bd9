package juno.concurrent;

/** One async result and then()'s callbacks: the first result wins and is handed over once. */
final class Outcome<T> {
    private boolean done;
    private boolean failed;
    private boolean delivered;
    private T value;
    private Exception error;
    private OnResponse<T> success;
    private OnFailure failure;

    /** Keeps the result; false when one was kept already. */
    synchronized boolean complete(T v, Exception e, boolean fail) {
        if (done) {
            return false;
        }
        done = true;
        value = v;
        error = e;
        failed = fail;
        return true;
    }

    /** Registers then()'s callbacks; true when a result already waits for them. */
    synchronized boolean listen(OnResponse<T> success, OnFailure failure) {
        // A later call replaces the earlier callbacks; only one pair is kept.
        this.success = success;
        this.failure = failure;
        return done;
    }

    /** The kept result, or its failure thrown. */
    synchronized T get() throws Exception {
        if (failed) {
            throw failure();
        }
        return value;
    }

    private Exception failure() {
        // A rejection with a null exception still fails, using a generic "rejected" exception.
        return error != null ? error : new Exception("rejected");
    }

    /** Hands the result to the callbacks once both are there. */
    void deliver() {
        OnResponse<T> s;
        OnFailure f;
        synchronized (this) {
            // Runs only when a result exists, callbacks are set and nothing was delivered yet, so
            // two posting paths cannot deliver twice.
            if (!done || delivered || (success == null && failure == null)) {
                return;
            }
            delivered = true;
            s = success;
            f = failure;
        }
        // Callbacks run outside the lock, so they may call back into this object.
        if (failed) {
            if (f != null) {
                f.onFailure(failure());
            }
        } else if (s != null) {
            s.onResponse(value);
        }
    }
}
