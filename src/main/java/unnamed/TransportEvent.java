package unnamed;

/**
 * A listener of a bridge connection's traffic.
 */
public interface TransportEvent {
}
