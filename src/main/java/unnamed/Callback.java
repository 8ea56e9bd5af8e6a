package unnamed;

/**
 * Receives the result of an engine call on the main thread.
 */
public interface Callback<T> {
    /**
     * T is whatever the called engine method reports back.
     */
    void onResult(T result);
}
