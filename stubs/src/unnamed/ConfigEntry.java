/*
 * Stand-in for the generated entry message of a configuration list (no fields are read),
 * with its builder.
 */
package unnamed;

public final class ConfigEntry extends LiteMessage<ConfigEntry, ConfigEntryBuilder> {
    private static final ConfigEntry DEFAULT_INSTANCE = new ConfigEntry();

    static {
        registerDefaultInstance(ConfigEntry.class, DEFAULT_INSTANCE);
    }

    public static ConfigEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Object dynamicMethod(int method, Object arg1, Object arg2) {
        // Every other method code gives null, while generated lite messages answer them too.
        return method == NEW_MUTABLE_INSTANCE ? new ConfigEntry() : null;
    }
}

final class ConfigEntryBuilder extends LiteMessageBuilder<ConfigEntry, ConfigEntryBuilder> {
    ConfigEntryBuilder() {
        super(ConfigEntry.getDefaultInstance());
    }
}
