package juno.concurrent;

import java.util.concurrent.CountDownLatch;

/**
 * Runs doInBackground on a background thread once then() or await() is called; onResponse /
 * onFailure run on the main thread and their base versions hand the outcome to then()'s callbacks.
 */
public abstract class AbstractAsync<T> implements Async<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private boolean started;
    private T value;
    private Exception error;

    // What the base onResponse/onFailure received, kept until then() registers callbacks.
    private boolean hooked;
    private boolean hookFailed;
    private T hookValue;
    private Exception hookError;
    private boolean delivered;
    private OnResponse<T> success;
    private OnFailure failure;

    public AbstractAsync() {
    }

    public abstract T doInBackground() throws Exception;

    final void start() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        MainThread.EXECUTOR.execute(() -> {
            T v = null;
            Exception e = null;
            try {
                v = doInBackground();
            } catch (Throwable t) {
                e = MainThread.toException(t);
            }
            synchronized (this) {
                value = v;
                error = e;
            }
            latch.countDown();
            final T fv = v;
            final Exception fe = e;
            MainThread.post(() -> {
                if (fe != null) {
                    onFailure(fe);
                } else {
                    onResponse(fv);
                }
            });
        });
    }

    @Override
    public Async<T> then(OnResponse<T> success, OnFailure failure) {
        boolean ready;
        synchronized (this) {
            this.success = success;
            this.failure = failure;
            ready = hooked;
        }
        if (ready) {
            MainThread.post(this::deliver);
        }
        start();
        return this;
    }

    @Override
    public T await() throws Exception {
        start();
        latch.await();
        synchronized (this) {
            if (error != null) {
                throw error;
            }
            return value;
        }
    }

    public void onResponse(T result) {
        synchronized (this) {
            hooked = true;
            hookFailed = false;
            hookValue = result;
        }
        deliver();
    }

    public void onFailure(Exception e) {
        synchronized (this) {
            hooked = true;
            hookFailed = true;
            hookError = e;
        }
        deliver();
    }

    private void deliver() {
        OnResponse<T> s;
        OnFailure f;
        synchronized (this) {
            if (!hooked || delivered || (success == null && failure == null)) {
                return;
            }
            delivered = true;
            s = success;
            f = failure;
        }
        if (hookFailed) {
            if (f != null) {
                f.onFailure(hookError);
            }
        } else if (s != null) {
            s.onResponse(hookValue);
        }
    }
}
