package juno.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

    private final List<Object> got = new ArrayList<>();

    private <T> void listen(Async<T> async) { // outcomes off the main thread are lost
        async.then(v -> record(v), e -> record(e));
    }

    private void record(Object o) {
        assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
        got.add(o);
    }

    private Object waitOne() throws InterruptedException {
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        return got.remove(0);
    }

    @Test
    public void asyncTaskDeliversOnMainThread() throws Exception {
        listen(new AsyncTask<>(() -> "ok"));
        assertEquals("ok", waitOne());
        IOException io = new IOException("boom");
        listen(new AsyncTask<String>(() -> { throw io; }));
        assertSame(io, waitOne());
        AssertionError err = new AssertionError("bad");
        listen(new AsyncTask<String>(() -> { throw err; }));
        assertSame(err, ((Exception) waitOne()).getCause());
    }

    @Test
    public void abstractAsyncHooksRunOnMainThread() throws Exception {
        List<String> hooks = new ArrayList<>();
        AbstractAsync<Integer> async = new AbstractAsync<Integer>() {
            @Override
            public Integer doInBackground() {
                return 7;
            }

            @Override
            public void onResponse(Integer result) {
                hooks.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "bg");
                super.onResponse(result);
            }
        };
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("started before then()", hooks.isEmpty());
        listen(async);
        assertEquals(7, waitOne());
        assertEquals("[main]", hooks.toString());
    }

    @Test
    public void awaitReturnsOrThrows() throws Exception {
        assertEquals("v", new AsyncTask<>(() -> "v").await());
        try {
            new AsyncTask<String>(() -> { throw new IOException("x"); }).await();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void senderFirstCompletionWins() throws Exception {
        AsyncSender<String> sender = new AsyncSender<>(s -> new Thread(() -> {
            s.resolve("first");
            s.reject(new Exception("late"));
        }).start());
        listen(sender);
        assertEquals("first", waitOne());
        assertEquals("first", sender.await());
        Exception e = new Exception("no");
        listen(new AsyncSender<String>(s -> s.reject(e)));
        assertSame(e, waitOne());
    }
}
