package unnamed;

/**
 * Request of the merchant configuration of a terminal.
 */
public class TerminalIdRequest {
    public final String terminalId;

    public TerminalIdRequest(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * For terminal id "T1" this gives "wsMerchant,T1". A null id gives "wsMerchant,null".
     */
    public String encode() {
        return "wsMerchant," + terminalId;
    }
}
