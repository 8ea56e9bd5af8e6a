package unnamed;

/**
 * A request asking the back office whether it holds an operation, encoded with the MAC key.
 */
public interface ExistTransactionRequest {
    /**
     * The caller supplies the MAC key on every encode.
     */
    String encode(byte[] key);
}
