package beta.framework.android.util.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a Task off the main thread and delivers its result to a Callback on the main thread.
 * <p>
 * Tasks run one after another on a single background thread, like AsyncTask's default executor,
 * so two workers never touch shared state at the same time. cancel() before delivery drops the
 * callback; the task itself still runs to the end and its result is discarded. A task that
 * throws is logged and its callback is not called.
 */
public class AsyncWorker<T> {

    private static final String TAG = AsyncWorker.class.getSimpleName();

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static volatile Handler mainHandler;

    /**
     * Work done on the background thread.
     */
    public interface Task<T> {
        T run();
    }

    /**
     * Receives the task's result on the main thread.
     */
    public interface Callback<T> {
        void onResult(T result);
    }

    private final Task<T> task;
    private volatile Callback<T> callback;
    private volatile boolean cancelled;

    private AsyncWorker(Task<T> task, Callback<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * Creates a worker and queues its task at once.
     *
     * @param task     work to run off the main thread
     * @param callback gets the result on the main thread; may be null
     * @return the worker, so the caller can cancel it
     */
    public static <T> AsyncWorker<T> createAndPost(Task<T> task, Callback<T> callback) {
        AsyncWorker<T> worker = new AsyncWorker<>(task, callback);
        EXECUTOR.execute(worker::execute);
        return worker;
    }

    /**
     * Drops the callback. Safe to call more than once, also after delivery.
     */
    public void cancel() {
        cancelled = true;
        callback = null;
    }

    private void execute() {
        final T result;
        try {
            result = task.run();
        } catch (Exception e) {
            Log.e(TAG, "Task failed", e);
            return;
        }
        if (cancelled || callback == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Callback<T> current = callback;
                if (!cancelled && current != null) {
                    current.onResult(result);
                }
            }
        });
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (AsyncWorker.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
