package juno.concurrent;

/** Runs a Task on a background thread, starting at construction; the result waits for then(). */
public class AsyncTask<T> extends AbstractAsync<T> {

    private final Task<T> task;

    public AsyncTask(Task<T> task) {
        this.task = task;
        // Starts at once, so the task runs even if then() or await() are never called.
        start();
    }

    @Override
    public T doInBackground() throws Exception {
        return task.doInBackground();
    }
}
