package unnamed;

/**
 * A screen told by the App when the payment engine and the terminal link come and go.
 */
public interface ContainerListener {
    /**
     * Required of every screen, unlike the two terminal-link callbacks, which have defaults.
     */
    void onServiceConnected();

    void onServiceDisconnected();

    /** The terminal link is up. */
    default void onPosConnected() {
    }

    /** The terminal link is up again after a loss. */
    default void onPosReconnected() {
    }
}
