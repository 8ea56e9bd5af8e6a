/*
 * Stand-ins for the analytics library's scheduling parts: the host that owns a worker
 * thread, a job with a scheduled time, the main-thread check, a tracker of timed events and
 * the main-thread handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface WorkerHost {
    void ensureReady();

    Worker getScheduler();
}

/** A single worker thread that runs posted work in order. */
final class Worker {
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    void post(Runnable work) {
        executor.execute(work);
    }
}

abstract class DelayedRunnable {
    private volatile long scheduledTime;

    boolean isScheduled() {
        return scheduledTime != 0;
    }

    static void setScheduledTime(DelayedRunnable job, long time) {
        job.scheduledTime = time;
    }

    abstract void execute();
}

final class Platform {
    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

final class TimedEventTracker {
    final Map<String, Long> events = new ConcurrentHashMap<>();

    static void recordEvent(TimedEventTracker tracker, String key, long timeMillis) {
        tracker.events.put(key, timeMillis);
    }
}

final class MainThreadHandler {
    static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
