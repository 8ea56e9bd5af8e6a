/*
 * Runnable that records the event for key on the tracker using the time supplied at construction,
 * so the stamp reflects when the task was made, not when it runs.
 */
package unnamed;

public final class DeferredTask2 implements Runnable {
    public final TimedEventTracker owner;
    public final String key;
    public final long timeMillis;

    public DeferredTask2(TimedEventTracker owner, String key, long timeMillis) {
        this.owner = owner;
        this.key = key;
        this.timeMillis = timeMillis;
    }

    @Override
    public final void run() {
        TimedEventTracker.recordEvent(this.owner, this.key, this.timeMillis);
    }
}
