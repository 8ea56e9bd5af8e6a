package unnamed;

/**
 * The back office's answer to an operation upload: 0 stored, 1 refused, 90 not reached.
 */
public class TransactionResponse {
    /**
     * Only 0, 1 and 90 have a meaning listed above.
     */
    public int resultCode;
}
