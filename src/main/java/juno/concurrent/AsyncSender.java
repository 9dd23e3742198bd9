/*
 * Lets code finish an Async by hand: the body receives a Sender and may resolve or reject it at
 * once or later, from any thread. Outcome keeps only the first result, and that first call
 * releases await() and posts delivery to then()'s callbacks. A RuntimeException thrown by the body
 * counts as a rejection.
 */
package juno.concurrent;

import java.util.concurrent.CountDownLatch;

/** Completed by hand: the body gets a Sender whose first resolve/reject (from any thread) wins. */
public class AsyncSender<T> implements Async<T> {

    public interface Sender<T> {
        void resolve(T value);

        void reject(Exception e);
    }

    public interface Body<T> {
        void run(Sender<T> sender);
    }

    private final CountDownLatch latch = new CountDownLatch(1);
    private final Outcome<T> outcome = new Outcome<>();

    public AsyncSender(Body<T> body) {
        Sender<T> sender = new Sender<T>() {
            @Override
            public void resolve(T v) {
                complete(v, null, false);
            }

            @Override
            public void reject(Exception e) {
                complete(null, e, true);
            }
        };
        try {
            body.run(sender);
        } catch (RuntimeException e) {
            sender.reject(e);
        }
    }

    private void complete(T v, Exception e, boolean fail) {
        // Later resolve or reject calls are dropped here, so the latch counts down once.
        if (!outcome.complete(v, e, fail)) {
            return;
        }
        latch.countDown();
        MainThread.post(outcome::deliver);
    }

    @Override
    public Async<T> then(OnResponse<T> success, OnFailure failure) {
        if (outcome.listen(success, failure)) {
            MainThread.post(outcome::deliver);
        }
        return this;
    }

    @Override
    public T await() throws Exception {
        latch.await();
        return outcome.get();
    }
}
