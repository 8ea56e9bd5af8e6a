package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The payment in progress, saved at each step so that it can be recovered after a restart. Code
 * -1 means nothing to recover.
 */
public class QueryResultEntry implements Serializable {
    private static final String KEY = "PREFS_KEY_PAYMENT_SESSION";

    public int code = -1;
    public QueryResult result;
    public byte[] payload;
    public String barcode;

    public void save() {
        // If encoding fails, putString gets null, which removes the stored session.
        AppPreferences.getPreferences().edit().putString(KEY, encode(this)).commit();
    }

    public QueryResultEntry load() {
        Object saved = decode(AppPreferences.getPreferences().getString(KEY, null));
        // Nothing stored, unreadable data or an object of another class all return this instance
        // unchanged.
        return saved instanceof QueryResultEntry ? (QueryResultEntry) saved : this;
    }

    /**
     * Java-serializes the value and Base64-encodes it on one line. Returns null when serialization
     * fails.
     */
    static String encode(Serializable value) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null text, bad Base64, corrupt data or a class that cannot be loaded all give null.
     */
    static Object decode(String text) {
        if (text == null)
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
