/*
 * Declares measurement flags from a factory bound to the measurement package's config.
 * isFileLockStateCheckEnabled reads the boolean upload flag, which defaults to false.
 */
package unnamed;

public final class MeasurementFlags implements FileLockFlags {

    public static final Flag<Boolean> FILE_LOCK_STATE_CHECK;

    static {
        FlagFactory factory = new FlagFactory(ConfigUris.forPackage("com.google.android.gms.measurement"));
        FILE_LOCK_STATE_CHECK = factory.createBoolean("measurement.upload.file_lock_state_check", false);
        factory.createLong("measurement.id.upload.file_lock_state_check", 0L);
    }

    @Override
    public final boolean isFileLockStateCheckEnabled() {
        return FILE_LOCK_STATE_CHECK.get();
    }

}
