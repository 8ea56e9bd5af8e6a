/*
 * Stand-in for the dependency-injection library's provider helpers: wraps a factory,
 * memoizes a provider (one call, shared result) and provides a fixed instance.
 */
package unnamed;

public final class ProviderUtils {
    private ProviderUtils() {
    }

    public static <T> Provider<T> fromFactory(InstanceFactory<T> factory) {
        return factory;
    }

    public static <T> Provider<T> doubleCheck(Provider<T> provider) {
        return new LazyProvider<>(provider);
    }

    public static <T> Provider<T> memoize(Provider<T> provider) {
        return doubleCheck(provider);
    }

    public static <T> Provider<T> ofInstance(T instance) {
        return () -> instance;
    }
}
