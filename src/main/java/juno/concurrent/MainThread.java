package juno.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import juno.Platform;

/** Background executor and main-thread posting shared by the Async classes. */
final class MainThread {

    /**
     * Daemon threads, so pending work does not keep a desktop JVM alive.
     */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "juno-async");
        t.setDaemon(true);
        return t;
    });

    private MainThread() {
    }

    /** Runs r on the Android main thread, or directly where there is no main looper. */
    static void post(Runnable r) {
        // Off Android, or with no main looper, r runs on the calling thread instead.
        if (Platform.get() instanceof Platform.Android && AndroidMain.post(r)) {
            return;
        }
        r.run();
    }

    static Exception toException(Throwable t) {
        // Unwraps nested ExecutionExceptions; any other non-Exception Throwable is wrapped in a
        // new Exception.
        while (t instanceof ExecutionException && t.getCause() != null) {
            t = t.getCause();
        }
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }

    /** Kept apart so android classes load only on Android. */
    private static final class AndroidMain {
        static boolean post(Runnable r) {
            android.os.Looper main = android.os.Looper.getMainLooper();
            if (main == null) {
                return false;
            }
            new android.os.Handler(main).post(r);
            return true;
        }
    }
}
