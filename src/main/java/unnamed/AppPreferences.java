package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.alnolix.core.SecurePreferences;
import com.alnolix.generica.util.App;

import java.util.Locale;

/**
 * Static access to app settings. Values live in two separate stores, the "prefs" file and
 * SecurePreferences, so a key written through one cannot be read through the other. The public
 * static fields are held in memory only and reset when the process restarts.
 */
public class AppPreferences {
    public static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file to this app. App.getInstance() must be set before the first
        // call.
        return App.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static boolean flag = false;

    public static String value;
    public static String extraValue;
    public static double amount = 0.0;

    /** "1" once the additional information of the payment was acquired. */
    public static String voucherStatus;

    /**
     * GPS
     */
//=====================================================================================
    public static void setGpsEnabled(boolean enabled) {
        // commit() writes synchronously before returning. Its boolean result is ignored here and
        // in the other setters.
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_GPS", enabled).commit();
    }

    public static boolean isGpsEnabled(){
        // A new SecurePreferences is built on each call. An unset key reads as false.
        return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_GPS", false);
    }

//=====================================================================================

    /**
     * DLL
     */
//=====================================================================================
    public static void setDllDone(String done) {
        getPreferences().edit().putString("PREFS_KEY_DLL_DONE", done).commit();
    }

    public static boolean isDllDone(){
        // The catch covers a key that holds a non-string value, for which SharedPreferences throws
        // ClassCastException. Any failure counts as not done.
        try {
            // Only the exact string "OK" counts. An unset, empty or any other value gives false.
            return "OK".equals(getPreferences().getString("PREFS_KEY_DLL_DONE", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
//=====================================================================================

    /**
     * PROT 20
     */
//=====================================================================================
    public static void setProt20(String done) {
        getPreferences().edit().putString("PREFS_KEY_PROT20", done).commit();
    }

    public static boolean isProt20(){
        try {
            // Same rule as isDllDone: only the exact string "OK" means set.
            return "OK".equals(getPreferences().getString("PREFS_KEY_PROT20", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
//=====================================================================================

    public static void setClientCode(String user) {
        getPreferences().edit().putString("PREFS_KEY_CLIENT_CODE", user).commit();
    }
    public static String getClientCode() {
        // Empty string when no code was stored.
        return getPreferences().getString("PREFS_KEY_CLIENT_CODE", "");
    }

    /**
     * Slots 1 to 10, kept in memory only and never persisted.
     */
    public static String slotValue1 = "";
    public static String slotValue2 = "";
    public static String slotValue3 = "";
    public static String slotValue4 = "";
    public static String slotValue5 = "";
    public static String slotValue6 = "";
    public static String slotValue7 = "";
    public static String slotValue8 = "";
    public static String slotValue9 = "";
    public static String slotValue10 = "";

    public static void setSlotValue(int slot, String value) {
        // Slot numbers outside 1 to 10 are ignored without error.
        switch (slot) {
            case 1:
                slotValue1 = value;
                break;
            case 2:
                slotValue2 = value;
                break;
            case 3:
                slotValue3 = value;
                break;
            case 4:
                slotValue4 = value;
                break;
            case 5:
                slotValue5 = value;
                break;
            case 6:
                slotValue6 = value;
                break;
            case 7:
                slotValue7 = value;
                break;
            case 8:
                slotValue8 = value;
                break;
            case 9:
                slotValue9 = value;
                break;
            case 10:
                slotValue10 = value;
                break;
        }
    }

    public static String getSlotValue(int slot) {
        // Outside 1 to 10 the result is "". A slot that was set to null returns null.
        String value = "";
        switch (slot) {
            case 1:
                value = slotValue1;
                break;
            case 2:
                value = slotValue2;
                break;
            case 3:
                value = slotValue3;
                break;
            case 4:
                value = slotValue4;
                break;
            case 5:
                value = slotValue5;
                break;
            case 6:
                value = slotValue6;
                break;
            case 7:
                value = slotValue7;
                break;
            case 8:
                value = slotValue8;
                break;
            case 9:
                value = slotValue9;
                break;
            case 10:
                value = slotValue10;
                break;
        }
        return value;
    }

    public static void setLanguage(String language) {
        getPreferences().edit().putString("PREFS_KEY_LANGUAGE", language).commit();
    }
    public static void setOp1Check(boolean check) {
        // Unlike setOp4Check to setOp10Check, a failure here is logged and not thrown.
        try {
            new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP1_CHECK", check).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setOp2Check(boolean check) {
        try {
            new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP2_CHECK", check).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setOp3Check(boolean check) {
        try {
            new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP3_CHECK", check).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setOp4Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP4_CHECK", check).commit();
    }
    public static void setOp5Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP5_CHECK", check).commit();
    }
    public static void setOp6Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP6_CHECK", check).commit();
    }
    public static void setOp7Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP7_CHECK", check).commit();
    }
    public static void setOp8Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP8_CHECK", check).commit();
    }
    public static void setOp9Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP9_CHECK", check).commit();
    }

    public static boolean isOp1Check() {
        // An unset key reads as false, and a failed read is also reported as false. isOp2Check to
        // isOp10Check follow the same rule.
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP1_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp2Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP2_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp3Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP3_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp4Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP4_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp5Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP5_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp6Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP6_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp7Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP7_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp8Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP8_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp9Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP9_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static boolean isOp10Check() {
        try {
            return (new SecurePreferences(App.getInstance())).getBoolean("PREFS_KEY_OP10_CHECK", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static void setOp10Check(boolean check) {
        new SecurePreferences(App.getInstance()).edit().putBoolean("PREFS_KEY_OP10_CHECK", check).commit();
    }

    public static String getLanguage() {
        try {
            // Falls back to Locale.ITALIAN.toString() both when the key is unset and when the read
            // fails.
            return getPreferences().getString("PREFS_KEY_LANGUAGE", Locale.ITALIAN.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Locale.ITALIAN.toString();
    }

    /** Set up: the terminal is registered and started. */
    public static boolean isLoggedIn() {
        // Both steps must have stored "OK". If either one is missing, this stays false.
        return isDllDone() && isProt20();
    }

    /** Whether the receipt goes out through the alternative channel. */
    public static boolean useAlternativeSend() {
        // Unset means false.
        return getPreferences().getBoolean("PREFS_KEY_ALTERNATIVE_SEND", false);
    }

    public static void setLastOperation(String code) {
        getPreferences().edit().putString("PREFS_KEY_LAST_OPERATION", code).commit();
    }

    public static void setLastPaymentAmount(String amount) {
        // Stored as text, apart from the float copy under PREFS_KEY_LAST_PAYMENT_AMOUNT_FLOAT. The
        // two copies are not kept in step here.
        getPreferences().edit().putString("PREFS_KEY_LAST_PAYMENT_AMOUNT", amount).commit();
    }

    public static String getLastPaymentAmount() {
        return getPreferences().getString("PREFS_KEY_LAST_PAYMENT_AMOUNT", "");
    }

    public static void setLastPaymentAmountFloat(float amount) {
        getPreferences().edit().putFloat("PREFS_KEY_LAST_PAYMENT_AMOUNT_FLOAT", amount).commit();
    }

    public static Float getLastPaymentAmountFloat() {
        // Returns a boxed Float, which is 0f when nothing was stored.
        return getPreferences().getFloat("PREFS_KEY_LAST_PAYMENT_AMOUNT_FLOAT", 0f);
    }

    public static void setScreenOrientation(int orientation) {
        getPreferences().edit().putInt("PREFS_KEY_SCREEN_ORIENTATION", orientation).commit();
    }

    public static int getScreenOrientation() {
        try {
            // Defaults to portrait both when the key is unset and when the read fails. A stored
            // int is passed through unchecked.
            return getPreferences().getInt("PREFS_KEY_SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static void sendQueryResult(int code, QueryResult tbQueryResultResp, byte[] data) {
        // Builds and saves a new entry on every call.
        QueryResultEntry entry = new QueryResultEntry();
        entry.code = code;
        entry.result = tbQueryResultResp;
        entry.payload = data;
        entry.save();
    }

    public static void sendTerminalInfo(int code, TerminalInfo tbTerminalInfo) {
        TerminalInfoEntry entry = new TerminalInfoEntry();
        entry.code = code;
        entry.info = tbTerminalInfo;
        entry.save();
    }

    public static QueryResultEntry createQueryResultEntry() {
    	return new QueryResultEntry().load();
    }

    public static TerminalInfoEntry createTerminalInfoEntry() {
    	return new TerminalInfoEntry().load();
    }
}
