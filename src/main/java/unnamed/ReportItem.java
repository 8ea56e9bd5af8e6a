package unnamed;

import java.io.Serializable;

/**
 * An operation in a back-office report.
 */
public class ReportItem implements Serializable {
    /**
     * All fields are final strings set once. The amount is cents as text, as
     * ReportListFragment.euro reads it.
     */
    public final String timestamp;
    public final String outcome;
    public final String amount;
    public final String transactionId;
    public final String acquirer;
    public final String type;
    public final String pan;
    public final String signature;
    public final String operationNumber;
    public final String authorizationNumber;
    public final String terminalId;
    public final String cardType;

    /**
     * Twelve String parameters: swapping two still compiles, so keep callers in this order.
     */
    public ReportItem(String timestamp, String outcome, String amount, String transactionId, String acquirer,
                      String type, String pan, String signature, String operationNumber, String authorizationNumber,
                      String terminalId, String cardType) {
        this.timestamp = timestamp;
        this.outcome = outcome;
        this.amount = amount;
        this.transactionId = transactionId;
        this.acquirer = acquirer;
        this.type = type;
        this.pan = pan;
        this.signature = signature;
        this.operationNumber = operationNumber;
        this.authorizationNumber = authorizationNumber;
        this.terminalId = terminalId;
        this.cardType = cardType;
    }
}
