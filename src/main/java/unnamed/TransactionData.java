package unnamed;

/**
 * The terminal's reply to Close Session: the result, the batch total in cents and the last
 * operation's PAN and authorization. Layout: [0] 0x1A, [1] the command, [2..4) result, [4..16)
 * total, [16..32) PAN, [32..48) authorization.
 */
public class TransactionData {
    public int resultCode;
    public String amount;
    public String pan;
    public String authCode;
    public String deviceId;

    public void parse(byte[] frame, String deviceId) {
        this.deviceId = deviceId;
        // Offsets follow the layout above: the total is 12 characters from 4, and PAN and
        // authorization are 16 characters each.
        resultCode = Frames.code(frame, 2);
        amount = Frames.field(frame, 4, 12);
        pan = Frames.field(frame, 16, 16);
        authCode = Frames.field(frame, 32, 16);
    }
}
