package tormeren;

/**
 * Changes a request (e.g. adds headers) before TormeRen sends it.
 */
public interface Interceptor {
    /**
     * Runs on the worker thread right before execute. An exception thrown here ends the task, and
     * the request is never sent.
     */
    void intercept(HttpRequest request) throws Exception;
}
