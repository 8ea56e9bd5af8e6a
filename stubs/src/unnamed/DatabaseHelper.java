/*
 * Stand-in for the transport library's SQLite store: a table of operations, the reversal of a stored operation, and the mapping of a failure to an
 * unchecked exception. Also the file store's name filter.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    public interface DatabaseCallback {
        Object apply(Object input);
    }

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE operations (id TEXT PRIMARY KEY, reversed INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Marks the stored operation reversed; true when it was stored and not yet reversed. */
    static Object executeReversal(DatabaseHelper owner, ReversalRequest request, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("reversed", 1);
        return db.update("operations", values, "id = ? AND reversed = 0", new String[] {request.operationId}) == 1;
    }

    static Object mapThrowable(Throwable throwable) {
        return new WrappedRuntimeException(throwable);
    }
}

final class FileStore {
    static boolean acceptFile(String prefix, File dir, String name) {
        return name.startsWith(prefix);
    }
}
