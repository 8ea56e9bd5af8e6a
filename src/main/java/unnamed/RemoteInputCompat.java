/*
 * Holds the settings for one remote input and converts them into platform RemoteInput objects with
 * RemoteInput.Builder.
 */
package unnamed;

import android.app.RemoteInput;

public final class RemoteInputCompat {
    public final String resultKey;
    public final CharSequence label;
    public final CharSequence[] choices;
    public final boolean allowFreeFormInput;

    public RemoteInputCompat(String resultKey, CharSequence label, CharSequence[] choices, boolean allowFreeFormInput) {
        this.resultKey = resultKey;
        this.label = label;
        this.choices = choices;
        this.allowFreeFormInput = allowFreeFormInput;
    }

    /**
     * A null source throws when its resultKey is read.
     */
    public static RemoteInput toRemoteInput(RemoteInputCompat source) {
        return new RemoteInput.Builder(source.resultKey)
                .setLabel(source.label)
                .setChoices(source.choices)
                .setAllowFreeFormInput(source.allowFreeFormInput)
                .build();
    }

    /**
     * A null array gives null. Otherwise the output is the same length and order, and any null
     * element throws in toRemoteInput.
     */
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
