package unnamed;

import android.app.RemoteInput;

public final class RemoteInputCompat {

    public static RemoteInput toRemoteInput(RemoteInputCompat source) {
        throw null;
    }

    public static RemoteInput[] toRemoteInputs(RemoteInputCompat[] sources) {
        if (sources == null) {
            return null;
        }
        RemoteInput[] remoteInputs = new RemoteInput[sources.length];
        for (int i = 0; i < sources.length; i++) {
            remoteInputs[i] = toRemoteInput(sources[i]);
        }
        return remoteInputs;
    }

}
