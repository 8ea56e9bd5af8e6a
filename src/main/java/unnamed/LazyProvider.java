/*
 * Calls the wrapped provider only on the first get(). It caches the result, null included, and
 * then drops the provider reference.
 */
package unnamed;

public class LazyProvider<T> implements Provider<T> {
	public static final Object UNSET = new Object();

	public volatile Provider<T> provider;
	public volatile Object instance = UNSET;

	public LazyProvider(Provider<T> provider) {
		this.provider = provider;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		Object result = instance;
		if (result == UNSET) {
			synchronized (this) {
				result = instance;
				// The value is rechecked under the lock so only one thread calls the provider.
				if (result == UNSET) {
					instance = (T) (result = provider.get());
					provider = null;
				}
			}
		}

		return (T) result;
	}
}
