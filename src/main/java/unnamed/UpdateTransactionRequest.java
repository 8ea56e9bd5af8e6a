package unnamed;

/**
 * A request changing an operation that the back office holds, encoded with the MAC key.
 */
public interface UpdateTransactionRequest {
    String encode(byte[] key);
}
