/*
 * Stand-ins for the measurement library's flag tables that the suppliers read: each value
 * is a flag answering the default it is declared with.
 */
package unnamed;

final class FlagSettings {
    static final FlagFactory FACTORY = new FlagFactory(ConfigUris.forPackage("com.google.android.gms.measurement"));
}

final class CountValues {
    static final Flag<Long> COUNT = FlagSettings.FACTORY.createLong("measurement.upload.max_count", 100L);

    static long getCount() {
        return COUNT.get();
    }
}

final class ConfigValues {
    static final Flag<Long> ELAPSED = FlagSettings.FACTORY.createLong("measurement.upload.interval", 3600000L);
    static final Flag<Long> FRAME = FlagSettings.FACTORY.createLong("measurement.upload.max_frames", 10L);

    static long getElapsedValue() {
        return ELAPSED.get();
    }

    static long getFrameValue() {
        return FRAME.get();
    }
}

final class Flags {
    static final Flag<Long> longFlag = FlagSettings.FACTORY.createLong("measurement.upload.backoff", 1800000L);
}

final class LongFlagValue {
    static long get() {
        return Flags.longFlag.get();
    }
}
