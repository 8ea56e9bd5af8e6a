/*
 * Runs a DelayedRunnable for its WorkerHost off the main thread. run prepares the owner, then
 * re-posts itself through the owner's scheduler when on the main thread. Otherwise it resets the
 * job's scheduled time to 0 and executes the job only if it was scheduled.
 */
package unnamed;

public final class DeferredTask implements Runnable
{

    public final DelayedRunnable job;
    public final WorkerHost owner;

    public DeferredTask(DelayedRunnable job, WorkerHost owner)
    {
        this.job = job;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.ensureReady();
        // Re-post when called on the main thread
        if (Platform.isMainThread()) {
            owner.getScheduler().post(this);
            return;
        }
        // Read before the reset below, so the reset cannot change the decision.
        final boolean done = this.job.isScheduled();
        DelayedRunnable.setScheduledTime(this.job, 0);
        if (done) {
            this.job.execute();
        }
    }

}
