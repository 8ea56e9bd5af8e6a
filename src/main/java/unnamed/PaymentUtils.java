package unnamed;

import android.content.Context;

/**
 * Rules on a payment's result.
 */
public final class PaymentUtils {
    private PaymentUtils() {
    }

    public static boolean isApproved(QueryResult result) {
        // Only code 0 is approved; a null result never is.
        return result != null && result.resultCode == 0;
    }

    /** The cardholder must sign: the terminal flagged the receipt (receipt flag "3"). */
    public static boolean requiresCard(QueryResult result) {
        // A signature is only asked for on an approved payment.
        return isApproved(result) && "3".equals(result.receiptFlag);
    }

    /** What the cardholder is told about a payment that did not go through. */
    public static String getErrorMessage(Context context, QueryResult result) {
        // The terminal's own message wins over the message for the code.
        if (result.message != null && !result.message.trim().isEmpty())
            return result.message.trim();
        return context.getString(CodeFragment.messageOf(result.resultCode));
    }

    public static String maskPan(String pan) {
        // "1234567890123456" gives "************3456"; under four characters it comes back
        // unmasked.
        if (pan == null || pan.length() < 4)
            return pan;
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < pan.length() - 4; i++)
            masked.append('*');
        return masked.append(pan.substring(pan.length() - 4)).toString();
    }
}
