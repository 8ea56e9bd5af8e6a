package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * The operation documents that the back office keeps for a terminal: reports of its operations
 * (at the REPORT address) and receipts sent again by e-mail (at the EMAIL address).
 */
public class TicketStore {
    private static TicketStore instance;
    private final Context context;
    private String lastCode = "";

    private TicketStore(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances. Only the first caller's context is
     * kept; later contexts are ignored.
     */
    public static synchronized TicketStore getInstance(Context context) {
        if (instance == null)
            instance = new TicketStore(context);
        return instance;
    }

    /** The report of the given type; its code ("11" found, "26" nothing) then reads as getLastCode. */
    public String getTicketXml(String type, String termId) throws UnsupportedEncodingException {
        String operation = new WsReportBuilder(termId, type).buildReport(key());
        String reply = new BaseResponseHandler().send(PreferenceStore.getInstance(context).readString("REPORT"),
                operation, TransactionHelper.activeKey);
        // Every call overwrites the code. No reply, or one shorter than two characters, leaves it
        // empty rather than keeping an earlier call's code.
        lastCode = reply == null || reply.length() < 2 ? "" : reply.substring(0, 2);
        return reply == null ? "" : reply;
    }

    public String getLastCode() {
        return lastCode;
    }

    /** Sends the receipt of operation fileName again, to the e-mail address in data. */
    public boolean store(String data, String fileName, String termId) {
        try {
            String operation = new MailMessage(termId, fileName, data).buildMessage(key());
            String reply = new BaseResponseHandler().send(PreferenceStore.getInstance(context).readString("EMAIL"),
                    operation, TransactionHelper.activeKey);
            // Only a reply starting with "11" counts as sent; a null reply or any other code gives
            // false.
            return reply != null && reply.startsWith("11");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /** The 24-byte MAC key that the start configuration issued, kept in three parts. */
    private byte[] key() throws UnsupportedEncodingException {
        byte[] key = new byte[24];
        for (int i = 0; i < 3; i++) {
            byte[] part = PreferenceStore.getInstance(context).readString("shared_post_transaction_id_" + (i + 1))
                    .getBytes("ISO-8859-1");
            // Each part fills its own 8 bytes. A longer part is cut to 8, and a shorter one leaves
            // the rest zero: parts of 8, 5 and 8 bytes leave bytes 13 to 15 zero.
            System.arraycopy(part, 0, key, i * 8, Math.min(8, part.length));
        }
        return key;
    }
}
