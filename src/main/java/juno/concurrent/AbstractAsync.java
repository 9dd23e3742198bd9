/*
 * Runs doInBackground once on the shared executor and publishes the result in two ways: a latch
 * for await(), and a main-thread call to onResponse or onFailure. The base versions of those two
 * store the outcome in hooked and deliver it to then()'s callbacks, so a subclass that overrides
 * them without calling super keeps then()'s callbacks from running. start() runs only once, and
 * whichever of then(), await() or a subclass calls it first begins the work.
 */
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
    private final Outcome<T> hooked = new Outcome<>();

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
                // Any Throwable is caught, so the latch is still released and await() cannot hang;
                // toException unwraps ExecutionException causes.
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
        // When the outcome arrived before these callbacks, listen returns true and delivery is
        // posted here; otherwise the base onResponse or onFailure delivers it later.
        if (hooked.listen(success, failure)) {
            MainThread.post(hooked::deliver);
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
        hooked.complete(result, null, false);
        hooked.deliver();
    }

    public void onFailure(Exception e) {
        hooked.complete(null, e, true);
        hooked.deliver();
    }
}
