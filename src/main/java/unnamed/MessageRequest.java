package unnamed;

/**
 * Activation of a terminal: its id and slot.
 */
public class MessageRequest {
    public final String terminalId;
    public final String slot;

    public MessageRequest(String terminalId, String slot) {
        this.terminalId = terminalId;
        this.slot = slot;
    }

    public String encode() {
        // Fields joined by commas, operation name first.
        return "wsActivate," + terminalId + "," + slot;
    }
}
