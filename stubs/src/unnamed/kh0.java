/*
 * The lite-message runtime's message base under its shortened names: s = empty list,
 * t = mutable copy, x = register the default instance, y = message info, z = the message's
 * dynamic method.
 */
package unnamed;

public abstract class kh0<M extends kh0<M, B>, B extends LiteMessageBuilder<M, B>> extends LiteMessage<M, B> {
    public static <E> xh0<E> s() {
        return emptyList();
    }

    public static <E> xh0<E> t(xh0<E> list) {
        return mutableCopy(list);
    }

    public static <T> void x(Class<T> type, T defaultInstance) {
        registerDefaultInstance(type, defaultInstance);
    }

    public static Object y(LiteMessage<?, ?> defaultInstance, String info, Object[] objects) {
        return newMessageInfo(defaultInstance, info, objects);
    }

    public abstract Object z(int method, Object arg1, Object arg2);

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        return z(method, arg1, arg2);
    }
}
