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
        // Every other method code gives null, while generated lite messages answer them too.
        return method == NEW_MUTABLE_INSTANCE ? new ConfigRequest() : null;
    }
}

final class ConfigRequestMarker {
}

final class ConfigListMarker {
}
