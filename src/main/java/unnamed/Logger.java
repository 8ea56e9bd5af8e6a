package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * The app's log.
 */
public final class Logger {
    /**
     * Only stored; no method here reads it.
     */
    private static ConnectionCallback connectionCallback;

    private Logger() {
    }

    public static void setConnectionCallback(ConnectionCallback callback) {
        connectionCallback = callback;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log("MPOS_LITE_SDK", msg);
    }

    public static void logEvent(String event, Bundle params) {
        // The Bundle is printed through toString, to the debug log only.
        log("MPOS_LITE_SDK", event + " " + params);
    }

    public static void logError(Exception e) {
        Log.e("MPOS_LITE_SDK", "error", e);
    }

    public static void logException(Exception e) {
        // Same as logError.
        logError(e);
    }
}
