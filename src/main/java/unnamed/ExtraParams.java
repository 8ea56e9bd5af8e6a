package unnamed;

/**
 * The operation a receipt belongs to, with its details.
 */
public class ExtraParams extends OperationDetails {
    /**
     * Adds the operation's identity to the inherited position, barcode and memo.
     */
    public String terminalId;
    public String operationId;
    public String line1;
    public String line2;
}
