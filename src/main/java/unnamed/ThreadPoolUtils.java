/*
 * Runs background work on Android. createThreadPool builds a one-thread executor whose idle thread
 * exits after the keep-alive, using threads that set their own priority. executeWithCallback runs
 * a Callable on a given executor and delivers the result through the main-thread Handler.
 * callWithTimeout waits a bounded time for a submitted task.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadPoolUtils {

    public static ThreadPoolExecutor createThreadPool(String name, int priority, int threadKeepAliveInMS) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(name, priority);
        // With core size 0 and an unbounded queue, the pool never grows past one thread, so tasks
        // queue up and run one at a time in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, threadKeepAliveInMS,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
                threadFactory);
        // ThreadPoolExecutor rejects this with IllegalArgumentException when the keep-alive is 0
        // or less.
        executor.allowCoreThreadTimeOut(true);
        return executor;

    }

    public static class NamedThreadFactory implements ThreadFactory {

        public int priority;
        public String threadName;

        public NamedThreadFactory(String name, int priority) {
            threadName = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, threadName, priority);
        }

        public static class PriorityThread extends Thread {
            public final int priority;

            public PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // setThreadPriority affects the calling thread, so it has to run here on the new
                // thread rather than in the constructor.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }

    }

    public static <T> void executeWithCallback(Executor executor, Callable<T> callable, Callback<T> callback) {
        Handler handler = MainThreadHandler.get();
        CallbackRunnable<T> runnable = new CallbackRunnable<T>(
                handler, callable, callback);
        executor.execute(runnable);
    }

    public static class CallbackRunnable<T> implements Runnable {

        public Callable<T> callable;
        public Callback<T> callback;
        public Handler handler;

        public CallbackRunnable(Handler handler, Callable<T> callable, Callback<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                // Any exception becomes a null result, so the callback cannot tell a failure from
                // a null value.
                result = null;
            }
            final T value = result;
            final Callback<T> cb = callback;
            // Posting makes onResult run on the handler's thread instead of the executor's.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onResult(value);
                }
            });

        }
    }

    public static <T> T callWithTimeout(ExecutorService taskExecutor, Callable<T> callable, int timeoutInMillis) throws InterruptedException {
        final Future<T> future = taskExecutor.submit(callable);
        try {
            // On timeout the task is not cancelled and keeps running; only this wait ends.
            return future.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw e;
        } catch (ExecutionException ee) {
            // A failure inside the callable is rethrown unchecked, wrapping the
            // ExecutionException.
            throw new RuntimeException(ee);
        } catch (TimeoutException te) {
            // A timeout surfaces as an InterruptedException with message "timeout", the same
            // checked type as a real interrupt.
            throw new InterruptedException("timeout");
        }
    }
}
