package unnamed;

import java.io.Serializable;

/**
 * The reversal in progress, saved at each step so that it can be recovered after a restart. Code
 * -1 means nothing to recover.
 */
public class TerminalInfoEntry implements Serializable {
    private static final String KEY = "PREFS_KEY_REVERSAL_SESSION";

    public int code = -1;
    public TerminalInfo info;

    public void save() {
        AppPreferences.getPreferences().edit().putString(KEY, QueryResultEntry.encode(this)).commit();
    }

    public TerminalInfoEntry load() {
        // Uses QueryResultEntry's encoding. Nothing stored, unreadable data or another class all
        // return this instance.
        Object saved = QueryResultEntry.decode(AppPreferences.getPreferences().getString(KEY, null));
        return saved instanceof TerminalInfoEntry ? (TerminalInfoEntry) saved : this;
    }
}
