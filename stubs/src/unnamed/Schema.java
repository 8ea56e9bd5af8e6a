/*
 * Stand-ins for the lite-message runtime's schema types: a schema makes new instances of
 * its message, and the default factory finds a message by its registered default instance.
 */
package unnamed;

public interface Schema<T> {
    T newInstance();
}

interface SchemaFactory {
    <T> Schema<T> createSchema(Class<T> messageType);
}

final class DefaultSchemaFactory implements SchemaFactory {
    @Override
    @SuppressWarnings("unchecked")
    public <T> Schema<T> createSchema(Class<T> messageType) {
        LiteMessage<?, ?> defaultInstance = LiteMessage.defaultInstanceOf(messageType);
        if (defaultInstance == null) {
            throw new IllegalArgumentException("No message registered for " + messageType.getName());
        }
        return () -> (T) defaultInstance.newMutableInstance();
    }
}

final class Validation {
    static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }
}
