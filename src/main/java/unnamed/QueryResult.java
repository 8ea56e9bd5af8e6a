package unnamed;

/**
 * The terminal's answer to a payment or a reversal, in the layout of OperationResult. The result
 * code is 0 when approved, 20 when declined; the message is what the terminal showed.
 */
public class QueryResult extends OperationResult {
    public String message;

    @Override
    public void parse(byte[] frame) {
        super.parse(frame);
        // Bytes 104 to 127 hold the message. A frame shorter than 128 bytes leaves it null.
        message = frame.length >= 128 ? new String(frame, 104, 24, java.nio.charset.StandardCharsets.ISO_8859_1) : null;
    }
}
