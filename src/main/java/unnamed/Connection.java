package unnamed;

/**
 * A client of the engine, told when the terminal link pauses or closes.
 */
public interface Connection<T> {
    /**
     * T is the engine type; ConnectionListener fixes it to PCLIAE87.
     */
    void close();

    void pause();
}
