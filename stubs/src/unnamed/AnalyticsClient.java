/*
 * Stand-in for the analytics library's client of its instance-id service and the base of
 * its background tasks: a task that fails reports through onError. The service itself is
 * not rebuilt; the client is handed one.
 */
package unnamed;

public class AnalyticsClient {
    private final AppInstanceService service;

    public AnalyticsClient(AppInstanceService service) {
        this.service = service;
    }

    static AppInstanceService getService(AnalyticsClient client) {
        return client.service;
    }
}

interface AppInstanceService {
    void getCachedAppInstanceId(Callback<String> callback);
}

abstract class BackgroundTask implements Runnable {
    BackgroundTask(AnalyticsClient owner, boolean reportErrors) {
    }

    abstract void execute();

    abstract void onError();

    @Override
    public void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            onError();
        }
    }
}
