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
    private boolean done;
    private boolean failed;
    private boolean delivered;
    private T value;
    private Exception error;
    private OnResponse<T> success;
    private OnFailure failure;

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
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            value = v;
            error = e;
            failed = fail;
        }
        latch.countDown();
        MainThread.post(this::deliver);
    }

    @Override
    public Async<T> then(OnResponse<T> success, OnFailure failure) {
        boolean ready;
        synchronized (this) {
            this.success = success;
            this.failure = failure;
            ready = done;
        }
        if (ready) {
            MainThread.post(this::deliver);
        }
        return this;
    }

    @Override
    public T await() throws Exception {
        latch.await();
        synchronized (this) {
            if (failed) {
                throw error != null ? error : new Exception("rejected");
            }
            return value;
        }
    }

    private void deliver() {
        OnResponse<T> s;
        OnFailure f;
        synchronized (this) {
            if (!done || delivered || (success == null && failure == null)) {
                return;
            }
            delivered = true;
            s = success;
            f = failure;
        }
        if (failed) {
            if (f != null) {
                f.onFailure(error != null ? error : new Exception("rejected"));
            }
        } else if (s != null) {
            s.onResponse(value);
        }
    }
}
