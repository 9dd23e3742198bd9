package tormeren;

import juno.concurrent.Async;
import juno.concurrent.AsyncTask;

/**
 * Client that applies its interceptor to each request and runs it on a worker thread.
 */
public class TormeRen {
    private Interceptor interceptor;
    private boolean debug;

    public TormeRen setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public TormeRen setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public <T> Async<T> async(final HttpRequest request, final Class<T> type) {
        // debug and interceptor are read inside the task, so the values they hold when it runs are
        // the ones applied.
        return new AsyncTask<>(() -> {
            if (debug) request.setDebug(true);
            // The interceptor changes the request itself. Running the same request twice adds its
            // headers twice.
            if (interceptor != null) interceptor.intercept(request);
            return request.execute(type);
        });
    }
}
