package unnamed;

/**
 * A callback that a client hands over when it binds the engine; the Logger keeps it.
 */
public interface ConnectionCallback {
}
