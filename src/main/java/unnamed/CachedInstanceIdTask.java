/*
 * Background task that asks the owner's service for the cached app instance id and hands the
 * callback straight to it; if the task fails, onError gives the callback null instead of a value.
 */
package unnamed;

public final class CachedInstanceIdTask extends BackgroundTask {
    public final AnalyticsClient owner;
    public final Callback callback;

    public CachedInstanceIdTask(AnalyticsClient owner, Callback callback) {
        super(owner, true);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void execute() {
        AnalyticsClient.getService(this.owner).getCachedAppInstanceId(this.callback);
    }

    @Override
    public final void onError() {
        this.callback.onResult(null);
    }
}
