/*
 * Stand-in for the analytics library's client of its remote service: it holds the bound
 * service and logs through android.util.Log. The remote service itself is not rebuilt.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

public class ServiceClient {
    public final ClientHost host = new ClientHost();
    private RemoteService service;

    static RemoteService getService(ServiceClient client) {
        return client.service;
    }

    /** A launch reached the service; this client keeps no record of it. */
    static void onLaunchSent(ServiceClient client) {
    }

    public synchronized boolean isConnected() {
        return service != null;
    }

    public synchronized void setService(RemoteService service) {
        this.service = service;
    }

    /** Hands the data queued for a launch to the service; this client queues none. */
    void sendData(RemoteService service, Object data, LaunchRecord record) throws RemoteException {
    }
}

final class LaunchRecord {
    final String packageName;

    LaunchRecord(String packageName) {
        this.packageName = packageName;
    }
}

interface RemoteService {
    void sendLaunch(LaunchRecord record) throws RemoteException;
}

final class Arguments {
    static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }
}

final class ServiceConnector {
    final ServiceClient client;
    boolean connecting;

    ServiceConnector(ServiceClient client) {
        this.client = client;
    }

    static void setConnecting(ServiceConnector connector, boolean connecting) {
        connector.connecting = connecting;
    }
}

final class ClientHost {
    static final String TAG = "ServiceClient";
    final ClientStorage storage = new ClientStorage();

    ClientLogs logs() {
        return new ClientLogs();
    }

    ClientStorage storage() {
        return storage;
    }
}

final class ClientLogs {
    LogLevel error() {
        return new LogLevel(Log.ERROR);
    }

    LogLevel verbose() {
        return new LogLevel(Log.VERBOSE);
    }
}

final class LogLevel {
    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    void log(String message) {
        Log.println(priority, ClientHost.TAG, message);
    }

    void logWithValue(String message, Object value) {
        Log.println(priority, ClientHost.TAG, message + ": " + value);
    }
}

/** The client's local store; this client keeps nothing in it. */
final class ClientStorage {
    void refresh() {
    }
}
