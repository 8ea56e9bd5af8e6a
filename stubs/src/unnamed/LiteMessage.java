/*
 * Stand-in for the lite-message runtime's message base: registered default instances,
 * message copies for the builders, and lists that turn read-only when a message is built.
 * There is no wire format.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessageBuilder<M, B>>
        implements LiteMessageOrBuilder, Cloneable {
    static final int NEW_MUTABLE_INSTANCE = 4;
    static final Map<Class<?>, LiteMessage<?, ?>> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    /** What a generated message declares of itself; with no wire format nothing reads it. */
    public static final class MessageInfo {
    }

    public static <T> void registerDefaultInstance(Class<T> type, T defaultInstance) {
        DEFAULT_INSTANCES.put(type, (LiteMessage<?, ?>) defaultInstance);
    }

    static LiteMessage<?, ?> defaultInstanceOf(Class<?> type) {
        return DEFAULT_INSTANCES.get(type);
    }

    /**
     * The info string and objects are ignored here; protobuf-lite builds a RawMessageInfo from
     * them, which drives parsing and serialization.
     */
    public static Object newMessageInfo(LiteMessage<?, ?> defaultInstance, String info, Object[] objects) {
        return new MessageInfo();
    }

    public static <E> ProtobufList<E> emptyList() {
        return MessageList.EMPTY.cast();
    }

    public static <E> ProtobufList<E> mutableCopy(ProtobufList<E> list) {
        return new MessageList<>(list);
    }

    public abstract Object dynamicMethod(int method, Object arg1, Object arg2);

    @SuppressWarnings("unchecked")
    final M newMutableInstance() {
        return (M) dynamicMethod(NEW_MUTABLE_INSTANCE, null, null);
    }

    @SuppressWarnings("unchecked")
    final M copy() {
        try {
            return (M) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Freezes the message's lists, so that a later change goes to a copy. */
    final void makeImmutable() {
        for (Class<?> c = getClass(); c != LiteMessage.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (ProtobufList.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object list = field.get(this);
                        if (list instanceof MessageList) {
                            ((MessageList<?>) list).makeImmutable();
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
