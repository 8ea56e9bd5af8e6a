package unnamed;

/**
 * The stored identity of the configured terminal.
 */
public class ServiceInfo {
    public String terminalId;
    public String vatNumber;
    public String operatorId;

    /**
     * The three values are stored as given. Nothing here checks them for null or empty.
     */
    public ServiceInfo(String terminalId, String vatNumber, String operatorId) {
        this.terminalId = terminalId;
        this.vatNumber = vatNumber;
        this.operatorId = operatorId;
    }
}
