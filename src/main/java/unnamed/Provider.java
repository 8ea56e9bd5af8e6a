package unnamed;

/**
 * Source of a value of type T, obtained by calling get().
 */
public interface Provider<T>{
	 T get();
}
