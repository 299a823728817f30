package tasks;

import java.util.concurrent.Callable;

/**
 * Runs one upload request on the thread that runs it and hands the outcome to its listener.
 */
public class UploadTask<T> implements Runnable {
    public interface Listener<T> {
        default void onComplete(T result) {
        }

        default void onError(Exception error) {
        }
    }

    public final Callable<T> request;
    public final Listener<T> listener;

    public UploadTask(Callable<T> request, Listener<T> listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        T result;
        try {
            result = request.call();
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onComplete(result);
    }
}
