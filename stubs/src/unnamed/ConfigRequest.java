/*
 * Stand-in for the generated configuration-request message (no fields are read), with the
 * marker types of the builders' constructors.
 */
package unnamed;

public final class ConfigRequest extends LiteMessage<ConfigRequest, ConfigRequestBuilder> {
    private static final ConfigRequest DEFAULT_INSTANCE = new ConfigRequest();

    static {
        registerDefaultInstance(ConfigRequest.class, DEFAULT_INSTANCE);
    }

    public static ConfigRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Object dynamicMethod(int method, Object arg1, Object arg2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConfigRequest();
            case 5:
                return new ConfigRequestBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}

final class ConfigRequestMarker {
}

final class ConfigListMarker {
}
