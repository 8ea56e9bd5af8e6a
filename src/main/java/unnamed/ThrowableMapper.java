/*
 * Callback that forwards to DatabaseHelper.mapThrowable. apply casts its input to Throwable, so
 * any other type throws ClassCastException.
 */
package unnamed;

public final class ThrowableMapper implements DatabaseHelper.DatabaseCallback {

    public static final ThrowableMapper INSTANCE = new ThrowableMapper();

    public static DatabaseHelper.DatabaseCallback instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        return DatabaseHelper.mapThrowable((Throwable) input);
    }

}
