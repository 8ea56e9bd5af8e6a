/*
 * Static logging front end: each level method formats its text, stamps it with the current time
 * and hands it to PclLogManager, but only while PclLogManager reports logging enabled.
 * PclLogManager holds one listener at a time. addListener replaces it and turns logging on, and
 * removeListener clears it only for that same instance. Log is the record a listener receives, and
 * Listener is the base for listeners, with a removed flag that load and remove set.
 */
package com.alnolix.pclutilities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class PclLog {

    public static final String EXCEPTION_KEY = "Exception";
    public static final String EXCEPTION_TAG = " - Internal:";

    public static void d(String tag, String format, Object ... args) {
        sendLog(Level.DBG, tag, format, args);
    }

    /**
     * The Exception overloads pass the stack trace with no args, so it is logged without
     * formatting.
     */
    public static void d(String tag, Exception e) {
        sendLog(Level.DBG, tag, android.util.Log.getStackTraceString(e));
    }

    public static void i(String tag, String format, Object ... args) {
        sendLog(Level.INF, tag, format, args);
    }

    public static void i(String tag, Exception e) {
        sendLog(Level.INF, tag, android.util.Log.getStackTraceString(e));
    }

    public static void e(String tag, String format, Object ... args) {
        sendLog(Level.ERR, tag, format, args);
    }

    public static void e(String tag, Exception e) {
        sendLog(Level.ERR, tag, android.util.Log.getStackTraceString(e));
    }

    public static void w(String tag, String format, Object ... args) {
        sendLog(Level.WRN, tag, format, args);
    }

    public static void w(String tag, Exception e) {
        sendLog(Level.WRN, tag, android.util.Log.getStackTraceString(e));
    }

    public static void v(String tag, String format, Object ... args) {
        sendLog(Level.VRB, tag, format, args);
    }

    public static void v(String tag, Exception e) {
        sendLog(Level.VRB, tag, android.util.Log.getStackTraceString(e));
    }

    public static void logMessage(int messageType, String tag, byte[] log) {
        // Unknown message types map to VRB, and the bytes are decoded with the platform default
        // charset.
        sendLog(Level.getLevel(messageType), tag, new String(log));
    }

    private static void sendLog(Level level, String tag, String format, Object ... args) {
        if (PclLogManager.isLog()) {
            Date date = Calendar.getInstance().getTime();
            // Without args the text is logged as it is, so a '%' in a message or a stack trace is
            // kept.
            PclLogManager.log(level, tag, args.length == 0 ? format : String.format(format, args), date);
        }
    }

    public static void addListener(PclLog.Listener listener) {
        PclLogManager.setLogListener(listener);
        PclLogManager.setLog(true);
    }

    public static void removeListener(PclLog.Listener listener) {
        // Compares references, so removing a listener that is not current does nothing; logging
        // stays enabled either way.
        if (PclLogManager.getLogListener() == listener) {
            PclLogManager.setLogListener(null);
        }
    }

    /**
     * Values 2 to 6 equal android.util.Log's VERBOSE to ERROR priorities.
     */
    public enum Level {

        VRB(2),
        DBG(3),
        INF(4),
        WRN(5),
        ERR(6);

        private final int mValue;

        Level(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
        /**
         * Linear search over the values: 5 gives WRN, while 7 or 0 fall back to VRB.
         */
        public static Level getLevel(int value) {
            Level[] pclLevels = Level.values();
            for (Level pclLevel: pclLevels) {
                if (pclLevel.getValue() == value)
                    return pclLevel;
            }
            return VRB;
        }
    }

    public static class Log implements Serializable {

        public Level mLevel;
        public Date mDate;
        public String mMessage;
        public String mTag;
        /**
         * Each record owns its formatter, which uses the default locale and time zone.
         */
        private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

        public Log(String tag, Date date, Level level, String message) {
            mLevel = level;
            mDate = date;
            mMessage = message;
            mTag = tag;
        }

        public Date getDate() {
            return mDate;
        }

        public Level getLevel() {
            return mLevel;
        }

        /**
         * Only CRLF pairs become spaces; a lone \n is kept. Below ERR, every "Exception" becomes "
         * - Internal:". For example, a WRN message "Exception x\r\ny" reads " - Internal: x y".
         * ERR messages keep the word.
         */
        public String getMessage() {
            // remove \r\n in the middle of the message
            String message = mMessage.replace("\r\n", " ");
            if (mLevel.getValue() < Level.ERR.getValue()) {
                return message.replace(EXCEPTION_KEY, EXCEPTION_TAG);
            } else {
                return message;
            }
        }

        public String getTag() {
            return mTag;
        }

        @Override
        public String toString() {
            // %1s is a minimum width of one, not an argument index, so the four fields print in
            // order separated by single spaces.
            return String.format("%1s %2s %3s %4s", mSimpleDateFormat.format(mDate),
                    mLevel.name(),
                    mTag, getMessage()
            );
        }

    }

    public static abstract class Listener {

        public AtomicBoolean mRemoved = new AtomicBoolean(false);

        public Listener() {
        }

        public void load() {
            mRemoved.set(false);
        }

        public void remove() {
            mRemoved.set(true);
        }

        public abstract void onLogEvent(Log log) throws InterruptedException;
    }
}
