package unnamed;

/**
 * Builder for {@link ConfigRequest} messages.
 */
public final class ConfigRequestBuilder extends LiteMessageBuilder<ConfigRequest, ConfigRequestBuilder>
     implements LiteMessageOrBuilder {
    // Constructs a new builder.
    public ConfigRequestBuilder(ConfigRequestMarker ignored) {
        super(ConfigRequest.getDefaultInstance());
    }
}
