/*
 * Binder interface for logging named events with an origin, parameters and timestamp, and for
 * reporting a version number.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface EventLogger extends IInterface {

    void logEvent(String origin, String name, Bundle params, long timestampInMillis);

    int getVersion();

}
