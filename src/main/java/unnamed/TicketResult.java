package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A receipt read from the terminal: a 5-byte header ([4] the receipt flag, "1" = signature
 * required) followed by the receipt lines. Status 3 when nothing was received.
 */
public class TicketResult {
    public int status;
    public String ticketText;
    public String flag;

    public void setTicket(byte[] data, int len) {
        // A header alone, or less, holds no receipt: status becomes 3, and flag and text keep
        // their earlier values.
        if (len <= 5) {
            status = 3;
            return;
        }
        flag = String.valueOf((char) data[4]);
        ticketText = new String(data, 5, len - 5, StandardCharsets.ISO_8859_1);
    }
}
