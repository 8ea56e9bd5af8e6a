package unnamed;

/**
 * The terminal's status reply (Terminal Information), read through TerminalStatus: the state as a
 * two-digit code ("05" = ready), serial, model, terminal id, ECR and payment versions, date.
 */
public class PosResponse extends TerminalStatus {
    public String responseCode;
    public int errorCode;
    public String version;
    public String serialNumber;
    public String swRelease;
    public String model;

    public void parse(byte[] frame) {
        parseStatus(frame);
        // The prefix makes the two-digit code: state 5 gives "05".
        responseCode = "0" + posState;
        serialNumber = terminalSerialNumber.trim();
        model = terminalModel.trim();
        version = ecrApplicationVer.trim();
        swRelease = paymentApplicationVer.trim();
        // A blank terminal id becomes null.
        terminalId = terminalId.trim().isEmpty() ? null : terminalId.trim();
    }
}
