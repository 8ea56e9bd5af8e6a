package unnamed;

/**
 * A terminal reply about the device and, for an operation, its record. Layout: [0] 0x1A, [1] the
 * command, [2..4) result ("00" = done), [4..20) device id, [20..32) amount in cents.
 */
public class TerminalInfo extends DeviceInfo {
    public String deviceId;
    public String timestamp;
    public String merchantId;
    public String acquirerId;
    public String operationNumber;
    public String terminalId;
    public String pan;
    public String stan;
    public String authorizationNumber;
    public String transactionType;
    public String receiptFlag;
    public String firstLine;
    public String secondLine;
    public String reasonCode;

    /**
     * Only the result, device id and amount come from the frame. The other fields are not read
     * here and stay null unless set elsewhere.
     */
    public void parse(byte[] frame) {
        resultCode = Frames.code(frame, 2);
        deviceId = Frames.field(frame, 4, 16);
        amount = Frames.field(frame, 20, 12);
    }
}
