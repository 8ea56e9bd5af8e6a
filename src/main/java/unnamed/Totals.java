package unnamed;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The local totals of the day: the payments and the reversals this app made today, in euro.
 */
public final class Totals {
    private static final String DAY = "PREFS_KEY_TOTALS_DAY";
    private static final String PAY = "PREFS_KEY_TOTALS_PAY";
    private static final String REV = "PREFS_KEY_TOTALS_REV";

    private Totals() {
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(new Date());
    }

    /**
     * Static and synchronized like add, so a read cannot interleave with an update.
     */
    private static synchronized long cents(String key) {
        SharedPreferences prefs = AppPreferences.getPreferences();
        // Totals stored on another day read as zero, so a new day starts from nothing without an
        // explicit reset.
        return today().equals(prefs.getString(DAY, "")) ? prefs.getLong(key, 0) : 0;
    }

    private static synchronized void add(String key, String amount) {
        try {
            long value = Long.parseLong(amount.trim());
            // Both totals are rewritten together with today's date. The first operation of a day
            // therefore also zeroes the other total, instead of leaving yesterday's value under
            // today's date.
            long pay = cents(PAY), rev = cents(REV);
            AppPreferences.getPreferences().edit().putString(DAY, today())
                    .putLong(PAY, PAY.equals(key) ? pay + value : pay)
                    .putLong(REV, REV.equals(key) ? rev + value : rev).commit();
        } catch (NumberFormatException | NullPointerException e) {
            // an operation without an amount changes nothing
        }
    }

    /** A payment of the given amount in cents. */
    public static void addPayment(String cents) {
        add(PAY, cents);
    }

    /** A reversal of the given amount in cents. */
    public static void addReversal(String cents) {
        add(REV, cents);
    }

    public static float payTotal() {
        // The stored values are cents: 1250 reads as 12.5.
        return cents(PAY) / 100f;
    }

    public static float revTotal() {
        return cents(REV) / 100f;
    }
}
