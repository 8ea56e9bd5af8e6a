package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnolix.core.SecurePreferences;

/**
 * The app's settings, kept encrypted in SecurePreferences. A missing string reads as "".
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private final SecurePreferences preferences;

    private PreferenceStore(Context context) {
        // Built on the application context, so the single instance keeps no activity alive.
        preferences = new SecurePreferences(context.getApplicationContext());
    }

    /**
     * Built once per process and synchronized, so concurrent first calls share one instance.
     * Contexts passed later are ignored.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null)
            instance = new PreferenceStore(context);
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        // commit() writes before returning, so a read right after sees the value. It blocks the
        // calling thread meanwhile.
        preferences.edit().putString(key, value).commit();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
