/*
 * Runs an Android service that brings up the native PCL link to a companion terminal and exposes
 * the terminal's printer, barcode reader, TMS, transaction and messaging functions to bound or
 * started clients. start(), reached from onBind or onStartCommand, reads the activated companion
 * from PclUtilities and either connects at once or leaves a WaitThread polling for one; the
 * companion string picks IP or local link, SSL, and Bluetooth or a /dev/ serial port. The static
 * mServiceRunning state gates most native wrappers, which refuse unless it is 3, a value set only
 * after startServiceC. Requests coming from the terminal enter through the should* methods, which
 * post to a static Handler and block on mHandlerSync until the application callback answers or a
 * timeout keeps the preset result. Signature capture adds its own handshake through a Timer and
 * mWaitingForSignatureLock, while battery and SSL broadcasts update fields that getters read
 * later.
 */
package com.alnolix.pclservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclNativeLinker;
import com.alnolix.pclutilities.PclUtilities;
import com.alnolix.pclutilities.SslObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.NotificationCompat;

/**
 * Service that links the application to a companion terminal through the PCL
 * native libraries, over IP, Bluetooth or a serial port.
 */
public class PclService extends Service implements IPclService {

    /**
     * Tag given to every PclLog call made by this class.
     */
    public static final String TAG = "PCLSERVICELIB_2.20.00";

    /**
     * Returned unchanged by getAddonVersion.
     */
    public static final String ADDON_VERSION = "1.30.00";

    /**
     * Actions broadcast by barcodeEvent, barcodeEventExt and barcodeEventClose; receivers read the
     * scanned bytes from EXTRA_BARCODE and, for the extended event only, the symbology int from
     * EXTRA_BARCODE_SYMBOLOGY.
     */
    public static final String ACTION_BARCODE_EVENT = "com.alnolix.pclservice.action.BARCODE_EVENT";
    public static final String ACTION_BARCODE_CLOSED = "com.alnolix.pclservice.action.BARCODE_CLOSED";

    /**
     * TMS saved inactivity time out in milliseconds
     */
    public static final int DEFAULT_TMS_INACTIVITY_TO = 600000;

    /**
     * Barcode saved inactivity timeout in milliseconds
     */
    public static final int DEFAULT_BARCODE_INACTIVITY_TO = 60000;

    /**
     * Time out in milliseconds when waiting for an application callback
     */
    public static final int CALLBACK_DEFAULT_TIMEOUT_MS = 5000;

    /**
     * Service state
     */
    private static volatile byte mServiceRunning;

    /**
     * Printer status bit: printer not connected
     */
    public static final int CONNECT_KO = 0x0040;

    /**
     * Printer status bit: printer battery low
     */
    public static final int PRINTER_BAT_LOW = 0x80;

    /**
     * Text print modes
     */
    public static final int MODE_QUAD_HEIGHT = 0x0002;
    public static final int MODE_QUAD_WIDTH = 0x0004;
    public static final int MODE_DOUBLE_HEIGHT = 0x0010;
    public static final int MODE_DOUBLE_WIDTH = 0x0020;
    public static final int MODE_UNDERLINED = 0x0080;

    /**
     * Same size as the zero-filled buffer that getSimCardNumber returns.
     */
    public static final int MAX_SIMCARDNUMBER_SIZE = 20;

    public static final int SIGNATURE_ACTIVITY = 1;

    public static final int MSG_SIGNATURE_RESULT = 1;

    private static String mstrAndroidId = null;

    public static final String EXTRA_BARCODE = "barcode";

    public static final String EXTRA_BARCODE_SYMBOLOGY = "barcode_symbology";

    public static final byte EMPTY_CHARACTER_CODE = (byte) 0x20;

    /**
     * Charset codes that arrive with shouldPrintText; the Handler's MSG_PRINT_TEXT case turns each
     * one into a Java charset name before decoding the text.
     */
    public static final int ISMP_CHARSET_USA = 0x00;
    public static final int ISMP_CHARSET_FRANCE = 0x01;
    public static final int ISMP_CHARSET_GERMANY = 0x02;
    public static final int ISMP_CHARSET_UK = 0x03;
    public static final int ISMP_CHARSET_DENMARK1 = 0x04;
    public static final int ISMP_CHARSET_SWEDEN = 0x05;
    public static final int ISMP_CHARSET_ITALY = 0x06;
    public static final int ISMP_CHARSET_SPAIN1 = 0x07;
    public static final int ISMP_CHARSET_JAPAN = 0x08;
    public static final int ISMP_CHARSET_NORMWAY = 0x09;
    public static final int ISMP_CHARSET_DENMARK2 = 0x0A;
    public static final int ISMP_CHARSET_SPAIN2 = 0x0B;
    public static final int ISMP_CHARSET_LATIN_AMERICA = 0x0C;
    public static final int ISMP_CHARSET_UTF8 = 0x0D;

    /**
     * Handler message ids
     */
    public static final int MSG_FEED_PAPER = 1;

    public static final int MSG_CUT_PAPER = 2;

    public static final int MSG_PRINT_TEXT = 3;

    public static final int MSG_PRINT_IMAGE = 4;

    public static final int MSG_SIGN = 5;

    public static final int MSG_ADD_SIGNATURE = 6;

    public static final int MSG_START_RECEIPT = 7;

    public static final int MSG_END_RECEIPT = 8;

    /**
     * Fixed 62-entry table that convertBitmapToByteArray copies in front of its packed pixel rows
     * after patching the entries at offsets 2-3, 18-19, 22-23 and 34-35 from the bitmap's size.
     * The table is static and mutable, so every conversion overwrites the patched bytes left by
     * the previous one.
     */
    public static byte[] headbmp = {0x42, 0x4D, 0x66, 0x24, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x3E, 0x00, 0x00, 0x00, 0x28, 0x00, 0x00,
            0x00, (byte) 0x90, 0x01, 0x00, 0x00, (byte) 0xB2, 0x00, 0x00, 0x00,
            0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x28, 0x24, 0x00,
            0x00, (byte) 0xC4, 0x0E, 0x00, 0x00, (byte) 0xC4, 0x0E, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00};

    /**
     * Single application callback slot read by the Handler; registerCallback replaces it and
     * unregisterCallback clears it. Each Handler case copies it into a local before the null
     * check, so an unregister on another thread between the check and the call cannot turn that
     * call into a NullPointerException.
     */
    public static IPclServiceCallback mCallbacks;

    /**
     * Waiting result
     */
    private static int mHandlerResult;

    /**
     * Waiting lock
     */
    private static final Object mHandlerSync = new Object();

    /**
     * Signature waiting lock
     */
    public static final Object mWaitingForSignatureLock = new Object();

    /**
     * True from getSignatureCapture until the first of setSignatureCaptureResult,
     * submitSignatureWithImage or checkSignatureTimeout claims the outcome under
     * mWaitingForSignatureLock; any later caller finds it false and changes nothing.
     */
    private static boolean mWaitingForSignature;

    /**
     * Signature result
     */
    private static volatile int mSignatureCaptureResult;

    /**
     * Signing time out in milliseconds
     */
    private long mTimeout;

    /**
     * Signature bitmap
     */
    private static Bitmap mSignatureCaptureBitmap;

    /**
     * Created anew by each getSignatureCapture and cancelled by whichever path ends the pending
     * capture.
     */
    private static Timer timeoutCheck;

    /**
     * Current printer font
     */
    private static int mPrinterFont = Fonts.ISO8859_15.ordinal();

    /**
     * Log flag handed to the native start calls and to PclUtilities; start() overwrites it from
     * the ENABLE_LOG extra and enableDebugLog keeps all three holders in step.
     */
    private static boolean mLogEnabled = true;

    /**
     * Uptime in milliseconds at which the current signature capture began; checkSignatureTimeout
     * measures elapsed time from it.
     */
    private long mStartTime;

    /**
     * Set once by start() so repeated onBind or onStartCommand calls do not connect twice;
     * connectPcl and disconnectPcl refuse to act until it is set, and onDestroy clears it.
     */
    private static boolean mServiceStarted = false;

    /**
     * Default Bluetooth adapter taken in onCreate and read by getConnectionStatus and
     * getBluetoothInfo.
     */
    private static BluetoothAdapter mBtAdapter;

    /**
     * Set from the companion string each time a connection starts; when true the StartPCLFromJNI
     * and StopPCLFromJNI calls are skipped and only the startServiceC and stopServiceC pair runs.
     */
    private boolean mIsIpTerminal = false;

    /**
     * Runs the application callbacks and hands their result to the waiting thread
     */
    private static final Handler mHandler = new Handler() {
        // Runs each request on the thread whose Looper this static Handler was bound to when the
        // class was initialised, so application callbacks run there and not on the terminal's
        // calling thread. Every case stores a result in mHandlerResult and notifies under
        // mHandlerSync; the posting should* method holds that lock from posting until it waits, so
        // the notify cannot arrive before the wait begins. Result 0 means a callback ran, 1 means
        // none was registered, and the receipt cases pass the callback's own value.
        @Override
        public void handleMessage(Message msg) {
            // Stays 1 when no callback is registered, which the waiting method then returns.
            int result = 1;
            switch (msg.what) {
                case MSG_FEED_PAPER: {
                    PclLog.d(TAG, String.format("MSG_FEED_PAPER %d", msg.arg1));
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        callbacks.shouldFeedPaper(msg.arg1);
                        result = 0;
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_CUT_PAPER: {
                    PclLog.d(TAG, "MSG_CUT_PAPER");
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        callbacks.shouldCutPaper();
                        result = 0;
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_PRINT_TEXT: {
                    PclLog.d(TAG, "MSG_PRINT_TEXT");
                    TextObject textObject = (TextObject) msg.obj;
                    byte font = textObject.getFont();
                    byte justification = textObject.getJustification();
                    char mode = textObject.getMode();
                    byte bold = textObject.getBold();

                    // Double height is tested before quad height, so a mode with both bits set,
                    // such as 0x0012, gives heightFactor 2; with neither bit set the factor is 1.
                    int heightFactor;
                    if ((mode & MODE_DOUBLE_HEIGHT) == MODE_DOUBLE_HEIGHT)
                        heightFactor = 2;
                    else if ((mode & MODE_QUAD_HEIGHT) == MODE_QUAD_HEIGHT)
                        heightFactor = 4;
                    else
                        heightFactor = 1;

                    // Same precedence for width: 0x0024 gives 2, while 0x0004 alone gives 4.
                    int widthFactor;
                    if ((mode & MODE_DOUBLE_WIDTH) == MODE_DOUBLE_WIDTH)
                        widthFactor = 2;
                    else if ((mode & MODE_QUAD_WIDTH) == MODE_QUAD_WIDTH)
                        widthFactor = 4;
                    else
                        widthFactor = 1;

                    // Bit 0x0080 alone decides the underline byte, e.g. mode 0x0090 gives height 2
                    // and underline 1.
                    int underlined = ((mode & MODE_UNDERLINED) == MODE_UNDERLINED) ? 1 : 0;

                    // Codes 0x00 and 0x03 share ISO-8859-1, the European and Latin American codes
                    // share ISO-8859-15, and 0x08 and 0x0D decode as UTF-8; any other code leaves
                    // an empty name.
                    String charsetName;
                    switch (textObject.getCharset()) {
                        case ISMP_CHARSET_USA:
                        case ISMP_CHARSET_UK:
                            charsetName = "iso-8859-1";
                            break;
                        case ISMP_CHARSET_FRANCE:
                        case ISMP_CHARSET_GERMANY:
                        case ISMP_CHARSET_DENMARK1:
                        case ISMP_CHARSET_SWEDEN:
                        case ISMP_CHARSET_ITALY:
                        case ISMP_CHARSET_SPAIN1:
                        case ISMP_CHARSET_NORMWAY:
                        case ISMP_CHARSET_DENMARK2:
                        case ISMP_CHARSET_SPAIN2:
                        case ISMP_CHARSET_LATIN_AMERICA:
                            charsetName = "iso-8859-15";
                            break;
                        case ISMP_CHARSET_JAPAN:
                        case ISMP_CHARSET_UTF8:
                            charsetName = "utf-8";
                            break;
                        default:
                            charsetName = "";
                            break;
                    }

                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        // unknown charsets are decoded as UTF-8
                        String textCharset = charsetName.isEmpty() ? "utf-8" : charsetName;
                        try {
                            // The raw bytes with their charset code go to the callback first, then
                            // the decoded string; if decoding throws, the raw callback has already
                            // run and the result still becomes 1.
                            callbacks.shouldPrintRawText(textObject.getText(), textObject.getCharset(), font,
                                    justification, (byte) widthFactor, (byte) heightFactor, (byte) underlined, bold);
                            callbacks.shouldPrintText(new String(textObject.getText(), textCharset), font,
                                    justification, (byte) widthFactor, (byte) heightFactor, (byte) underlined, bold);
                            result = 0;
                        } catch (UnsupportedEncodingException e) {
                            PclLog.e(TAG, e);
                            result = 1;
                        }
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_PRINT_IMAGE: {
                    PclLog.d(TAG, "MSG_PRINT_IMAGE");
                    // The bitmap was built by shouldPrintImage, and arg1 carries the job byte it
                    // received.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    byte job = (byte) msg.arg1;
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        callbacks.shouldPrintImage(bitmap, job);
                        result = 0;
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_SIGN: {
                    PclLog.d(TAG, "MSG_SIGN");
                    // The area in this object was already clamped to the display size by
                    // getSignatureCapture.
                    SignObject signObject = (SignObject) msg.obj;
                    int xpos = signObject.getXpos();
                    int ypos = signObject.getYpos();
                    int width = signObject.getWidth();
                    int height = signObject.getHeight();
                    int timeout = signObject.getTimeout();
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        callbacks.shouldDoSignatureCapture(xpos, ypos, width, height, timeout);
                        result = 0;
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_ADD_SIGNATURE: {
                    PclLog.d(TAG, "MSG_ADD_SIGNATURE");
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        callbacks.shouldAddSignature();
                        result = 0;
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_START_RECEIPT: {
                    PclLog.d(TAG, String.format("MSG_START_RECEIPT %d", msg.arg1));
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        // Unlike the other cases, the callback's own return value goes back to the
                        // terminal instead of a fixed 0.
                        result = callbacks.shouldStartReceipt((byte) msg.arg1);
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                case MSG_END_RECEIPT: {
                    PclLog.d(TAG, String.format("MSG_END_RECEIPT"));
                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null) {
                        result = callbacks.shouldEndReceipt();
                    }
                    synchronized (mHandlerSync) {
                        mHandlerResult = result;
                        mHandlerSync.notify();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Binder returned to the clients bound to this service.
     */
    @Deprecated
    public static class LocalBinder extends PclBinder {
        /**
         * Wraps this service so bound clients reach it through PclBinder.
         */
        public LocalBinder(PclService pclService) {
            super(pclService);
        }
    }

    /**
     * Returned from onBind once start() has run for the binding intent.
     */
    private PclBinder mBinder = new LocalBinder(this);
    /**
     * Package and file names taken from the starting intent and forwarded both to PclUtilities
     * and, as PACKAGE_NAME and FILE_NAME extras, to BluetoothService; either may be null, in which
     * case that extra is left out.
     */
    private String mPackageName = null;
    private String mFileName = null;
    /**
     * Key store and trust store read from the SSL_KEYSTORE and SSL_TRUSTSTORE extras and forwarded
     * to BluetoothService on each connection.
     */
    private SslObject sslKey = null;
    /**
     * Written by sslInfoReceiver and reported by isSslCertificateKo.
     */
    private boolean mSslIssueHappened = false;
    private SslObject sslTrust = null;

    /**
     * Created by start(); it supplies the activated companion and the log settings, so
     * enableDebugLog, setLogCat and isLogCatSet depend on start() having run.
     */
    private PclUtilities mPclUtil = null;

    /**
     * Background poller started when no companion is activated yet; disconnectPcl and onDestroy
     * stop it by setting mWaitThreadStop and interrupting it.
     */
    private WaitThread mWaitThread = null;
    private boolean mWaitThreadStop = false;

    /**
     * Translates the short code the reader reports with an extended barcode event into a
     * Symbologies value; null or any code not listed, such as "ZZ", gives ICBarCode_Unknown.
     * Matching is exact and case-sensitive, so "d1" does not match "D1". The int returned is the
     * enum's toInt(), which barcodeEventExt puts in EXTRA_BARCODE_SYMBOLOGY.
     */
    private int UDSIToSymbology(String code) {
        Symbologies symbology;

        if (code != null) {
            if (code.equals("F"))
                symbology = Symbologies.ICBarCode_EAN13;
            else if (code.equals("FF"))
                symbology = Symbologies.ICBarCode_EAN8;
            else if (code.equals("A0"))
                symbology = Symbologies.ICBarCode_UPCA;
            else if (code.equals("E0"))
                symbology = Symbologies.ICBarCode_UPCE;
            else if (code.equals("B1"))
                symbology = Symbologies.ICBarCode_Code39;
            else if (code.equals("B2"))
                symbology = Symbologies.ICBarCode_Interleaved2of5;
            else if (code.equals("B5"))
                symbology = Symbologies.ICBarCode_Standard2of5;
            else if (code.equals("B4"))
                symbology = Symbologies.ICBarCode_Matrix2of5;
            else if (code.equals("B7"))
                symbology = Symbologies.ICBarCode_CodaBar;
            else if (code.equals("B8"))
                symbology = Symbologies.ICBarCode_MSI;
            else if (code.equals("C2"))
                symbology = Symbologies.ICBarCode_Plessey;
            else if (code.equals("B3"))
                symbology = Symbologies.ICBarCode_Code128;
            else if (code.equals("B6"))
                symbology = Symbologies.ICBarCode_93;
            else if (code.equals("C1"))
                symbology = Symbologies.ICBarCode_11;
            else if (code.equals("C6"))
                symbology = Symbologies.ICBarCode_Telepen;
            else if (code.equals("K0"))
                symbology = Symbologies.ICBarCode_CodaBlockA;
            else if (code.equals("K1"))
                symbology = Symbologies.ICBarCode_CodaBlockF;
            else if (code.equals("C7"))
                symbology = Symbologies.ICBarCode_PDF417;
            else if (code.equals("C8"))
                symbology = Symbologies.ICBarCode_MicroPDF;
            else if (code.equals("D3"))
                symbology = Symbologies.ICBarCode_Aztec;
            else if (code.equals("C9"))
                symbology = Symbologies.ICBarCode_GS1_128;
            else if (code.equals("C5"))
                symbology = Symbologies.ICBarCode_GS1_DataBarExpanded;
            else if (code.equals("C4"))
                symbology = Symbologies.ICBarCode_GS1_DataBarLimited;
            else if (code.equals("C3"))
                symbology = Symbologies.ICBarCode_GS1_DataBarOmni;
            else if (code.equals("D0"))
                symbology = Symbologies.ICBarCode_DataMatrix;
            else if (code.equals("D1"))
                symbology = Symbologies.ICBarCode_QRCode;
            else if (code.equals("D2"))
                symbology = Symbologies.ICBarCode_Maxicode;
            else
                symbology = Symbologies.ICBarCode_Unknown;
        } else
            symbology = Symbologies.ICBarCode_Unknown;
        return symbology.toInt();
    }

    /**
     * Value holder that carries the capture area and timeout from getSignatureCapture to the
     * Handler inside Message.obj.
     */
    public class SignObject {

        private int height;
        private int timeout;
        private int width;
        private int x_pos;
        private int y_pos;

        public SignObject(int xpos, int ypos, int width, int height, int timeout) {
            setXpos(xpos);
            setYpos(ypos);
            setWidth(width);
            setHeight(height);
            setTimeout(timeout);
        }

        public int getHeight() {
            return height;
        }

        public int getTimeout() {
            return timeout;
        }

        public int getWidth() {
            return width;
        }

        public int getXpos() {
            return x_pos;
        }

        public int getYpos() {
            return y_pos;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setXpos(int x_pos) {
            this.x_pos = x_pos;
        }

        public void setYpos(int y_pos) {
            this.y_pos = y_pos;
        }
    }

    /**
     * Holder for one shouldPrintText request; the Handler reads the raw bytes, font,
     * justification, mode bits, bold flag and charset code from it. setText stores the array
     * reference, so the Handler sees the caller's array.
     */
    public class TextObject {

        private byte bold;
        private byte charset;
        private byte font;
        private byte justification;
        /**
         * Holds the MODE_* bit flags in a char.
         */
        private char mode;
        private byte[] text;

        public TextObject(byte[] text, byte font, byte justification, char mode, byte bold, byte charset) {
            setText(text);
            setFont(font);
            setJustification(justification);
            setMode(mode);
            setBold(bold);
            setCharset(charset);
        }

        public byte getBold() {
            return bold;
        }

        public byte getCharset() {
            return charset;
        }

        public byte getFont() {
            return font;
        }

        public byte getJustification() {
            return justification;
        }

        public char getMode() {
            return mode;
        }

        public byte[] getText() {
            return text;
        }

        public void setBold(byte bold) {
            this.bold = bold;
        }

        public void setCharset(byte charset) {
            this.charset = charset;
        }

        public void setFont(byte font) {
            this.font = font;
        }

        public void setJustification(byte justification) {
            this.justification = justification;
        }

        public void setMode(char mode) {
            this.mode = mode;
        }

        public void setText(byte[] text) {
            this.text = text;
        }
    }

    /**
     * Waits until a companion is activated, then starts the connection
     */
    public class WaitThread extends Thread {
        /**
         * Set when an IP companion string ends in "1"; once set it stays true for this thread.
         */
        public boolean mIsSSL = false;
        public PclService mService;

        /**
         * Clears the shared stop flag so a thread created after an earlier disconnect does not
         * leave its loop straight away.
         */
        public WaitThread(PclService service) {
            mService = service;
            mWaitThreadStop = false;
        }

        @Override
        public void run() {
            // Becomes true when the companion reads exactly "LLT" and is passed on to
            // StartPCLFromJNI.
            boolean bLLT = false;
            // Polls once a second until a companion is activated or mWaitThreadStop is set; after
            // starting the link it breaks out, so one thread connects at most once.
            while (!mWaitThreadStop) {
                PclLog.d(TAG, "Waiting for companion activation...");
                String companion = mPclUtil.getActivatedCompanion();
                if (companion != null && companion.equals("LLT"))
                    bLLT = true;

                // Both null and empty mean no companion yet, so the thread sleeps and polls again.
                if (companion == null || companion.isEmpty()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt status; whether the loop ends is decided by
                        // mWaitThreadStop, not by the interrupt itself.
                        interrupt();
                        PclLog.i(TAG, e);
                    }
                    continue;
                }

                // More than two underscore-separated fields marks an IP companion; "a_b_1" has
                // three fields and, ending in 1, also selects SSL.
                if (companion.split("_").length > 2) {
                    mIsIpTerminal = true;
                    if (companion.endsWith("1"))
                        mIsSSL = true;
                } else
                    mIsIpTerminal = false;

                String port = null;
                int connectCode;
                // Any companion outside /dev/ goes through BluetoothService; a /dev/ path is used
                // as a serial port instead.
                if (!companion.startsWith("/dev/")) {
                    PclLog.d(TAG, "Start BluetoothService with " + mPackageName + " " + mFileName);
                    // Start Bluetooth service
                    Intent bluetoothService = new Intent(mService, BluetoothService.class);
                    if (mPackageName != null)
                        bluetoothService.putExtra("PACKAGE_NAME", mPackageName);
                    if (mFileName != null)
                        bluetoothService.putExtra("FILE_NAME", mFileName);
                    bluetoothService.putExtra("IS_SSL", mIsSSL);
                    bluetoothService.putExtra("SSL_KEYSTORE", sslKey);
                    bluetoothService.putExtra("SSL_TRUSTSTORE", sslTrust);
                    startService(bluetoothService);

                    // Connection type depends on the companion address format
                    connectCode = (companion.charAt(2) == ':') ? 0 : 1;
                } else {
                    // The port is the text before the first space, e.g. "/dev/ttyS1 extra" gives
                    // "/dev/ttyS1", and the connect code is fixed at 2.
                    port = companion.split(" ")[0];
                    PclLog.d(TAG, "RS232 on %s", port);
                    connectCode = 2;
                }

                // For IP companions only startServiceC runs; the JNI link start is skipped.
                if (!mIsIpTerminal) {
                    PclLog.d(TAG, "Start StartPCLFromJNI");
                    StartPCLFromJNI(mLogEnabled, bLLT, connectCode, port);
                }

                PclLog.d(TAG, "Calling startServiceC IP:%s SSL:%s", mIsIpTerminal ? "YES" : "NO", mIsSSL ? "YES" : "NO");
                startServiceC(mLogEnabled, mIsIpTerminal, mIsSSL);
                // 3 is the connected state that the terminal wrappers check before calling native
                // code.
                mServiceRunning = 3;
                break;
            }
        }
    }

    /**
     * Packs a bitmap into one bit per pixel, bottom row first, behind the 62-byte headbmp table,
     * padding every row to a multiple of 4 bytes. A pixel becomes 1 only when getPixel returns
     * exactly 0xFFFFFFFF, opaque white; any other colour, near-white or translucent white
     * included, becomes 0. Example: a 10x3 bitmap needs 2 bytes of bits per row, padded to 4, so
     * the result is 62 + 4 * 3 = 74 bytes.
     */
    static byte[] convertBitmapToByteArray(Bitmap bitmap)
    {
        int bitmapH, bitmapW, bmpSize, lineSizeByte, bytesToCompleteALine, modBit;

        bitmapH = bitmap.getHeight();
        bitmapW = bitmap.getWidth();

        // bitmapW * 4 / 32 equals the count of whole bytes per row (width / 8); one more byte is
        // added for a width that is not a multiple of 8, so width 10 gives 1 then 2.
        lineSizeByte = ((bitmapW * 4) / 32);
        bytesToCompleteALine = 0;
        modBit = bitmapW % 8;
        if (modBit != 0)
            lineSizeByte++;

        bytesToCompleteALine = lineSizeByte;

        // Rounds the row length up to a multiple of 4, e.g. 2 becomes 4 and 50 becomes 52;
        // bytesToCompleteALine then holds the padding, 2 in both cases.
        if (lineSizeByte % 4 != 0)
            lineSizeByte = ((lineSizeByte / 4) + 1) * 4;

        bytesToCompleteALine = lineSizeByte - bytesToCompleteALine;

        // Low and high bytes of the total output length, pixel rows plus the 62-byte header, go
        // into the shared table; only the low 16 bits are written.
        headbmp[2] = (byte) ((lineSizeByte * bitmapH) + 62);
        headbmp[3] = (byte) (((lineSizeByte * bitmapH) + 62) >> 8);

        // Width and height are each written as a low byte followed by a high byte.
        headbmp[18] = (byte) bitmapW;
        headbmp[19] = (byte) (bitmapW >> 8);

        headbmp[22] = (byte) bitmapH;
        headbmp[23] = (byte) (bitmapH >> 8);

        // Low and high bytes of the pixel data length without the header.
        headbmp[34] = (byte) (lineSizeByte * bitmapH);
        headbmp[35] = (byte) ((lineSizeByte * bitmapH) >> 8);

        int pos = 0;
        // One byte per pixel, 1 or 0, filled starting from the last row so the packed rows come
        // out bottom-up.
        byte[] bmpBuffer = new byte[bitmapW * bitmapH];

        for (int j = bitmapH - 1; j >= 0; j--)
        {
            for (int i = 0; i < bitmapW; i++)
            {
                if (0xFFFFFFFF == (bitmap.getPixel(i, j)))
                    bmpBuffer[pos] = 1;
                else
                    bmpBuffer[pos] = 0;

                pos++;
            }
        }

        pos = 0;
        byte[] b = new byte[(lineSizeByte * bitmapH) + 62];

        for (pos = 0; pos < 62; pos++)
            b[pos] = headbmp[pos];

        pos = 0;
        int decalage = 0;
        int m = 0;
        // Each pass packs eight pixels into one byte, first pixel in the top bit; after the last
        // whole byte of a row, the leftover modBit pixels go into one more byte and
        // bytesToCompleteALine zero bytes follow.
        while (pos < (lineSizeByte * bitmapH))
        {
            b[pos + 62] = (byte) ((bmpBuffer[m++] << 7)
                    | (bmpBuffer[m++] << 6) | (bmpBuffer[m++] << 5)
                    | (bmpBuffer[m++] << 4) | (bmpBuffer[m++] << 3)
                    | (bmpBuffer[m++] << 2) | (bmpBuffer[m++] << 1) | bmpBuffer[m++]);
            pos++;
            decalage++;

            // a row ends after its full bytes, then the remaining bits and the padding follow
            if ((decalage) == ((bitmapW * 4) / 32))
            {
                // For width 10, modBit is 2, so one extra byte holds pixels 8 and 9 in its two top
                // bits and its low six bits stay 0.
                if (modBit != 0)
                {
                    b[pos++ + 62] = 0;

                    for (int i = 0; i < (modBit); i++)
                        b[pos - 1 + 62] |= (bmpBuffer[m++] << (7 - i));
                }

                decalage = 0;
                for (int i = 0; i < bytesToCompleteALine; i++)
                {
                    b[pos++ + 62] = 0;
                }
            }
        }

        return b;
    }

    /**
     * Reads a 17-character Bluetooth address from a private file of another installed package and
     * returns "name address" for the bonded device with that exact address. A missing package or
     * file, a read of other than 17 characters, a disabled adapter or no matching bonded device
     * gives null. The comparison uses equals, so the stored text must match the letter case that
     * getAddress() returns.
     */
    private String getBluetoothInfo() {
        FileInputStream inputStream;
        try {
            inputStream = createPackageContext("com.alnolix.btpairing", 0).openFileInput("pairing_addr.txt");
            if (inputStream == null)
                return null;
        } catch (FileNotFoundException | PackageManager.NameNotFoundException e) {
            return null;
        }

        char[] charBufRead = new char[17];
        InputStreamReader fReader = new InputStreamReader(inputStream);
        try {
            // One read call must deliver all 17 characters, the length of a colon-separated
            // address such as 00:11:22:33:44:55; anything shorter returns null.
            int read = fReader.read(charBufRead);
            fReader.close();
            if (read != 17)
                return null;
        } catch (IOException e) {
            PclLog.e(TAG, e);
            return null;
        }

        String strBtAddress = new String(charBufRead);
        PclLog.d(TAG, String.format("strBtAddress=%s", strBtAddress));

        if (mBtAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    PclLog.d(TAG, String.format("device=%s", device.getAddress()));
                    if (device.getAddress().equals(strBtAddress))
                        return String.format("%s %s", device.getName(), strBtAddress);
                }
            }
        }
        return null;
    }

    private native boolean closeBarcodeC(byte[] cRC);

    private native boolean closePrinterC(byte[] cRC);

    private native boolean doTmsCancelC(byte[] cRC);

    private native boolean doTmsInstallC(byte[] cRC);

    /**
     * Both arrays are the flat records built and unpacked by doTransaction in a fixed field order.
     */
    private native boolean doTransactionC(byte[] transactionInData, byte[] transactionOutData);

    private native boolean doTransactionExC(byte[] transactionInData, byte[] transationOutData, int iCtrl,
                                            byte[] xmlOut, long timeOut, byte[] xmlInBuf, long[] xmlInLen);

    private native boolean doUpdateC(long delay, byte[] cRC, TmsParam tmsParam);

    /**
     * Enables or disables the native logs
     */
    private native void enableLogC(boolean enableLog);

    private native boolean flushMessagesC();

    private native boolean getBatteryLevelC(int[] batteryLevel);

    private native boolean getFirmwareVersionC(byte[] iVersionData, int iSizeData);

    public native boolean encodeConnectRequestC(int nFunct, byte[] lpParam, byte[] lpData, int lDatalen, int lindexType, byte[] lpBufData, int[] plenBufData);

    private native boolean getFullSerialNumberC(byte[] cSerialNumber);

    /**
     * last info
     */
    private native boolean getLastInfoC(long apiID, byte[] cRC);

    private native boolean getPrinterStatusC(byte[] cRC);

    private native boolean getTerminalComponentsC(String strFileName);

    private native boolean getTerminalInfoC(byte[] iTerminalInfoData);

    private native boolean getTerminalTimeC(byte[] transactionDirtyData);

    private native boolean getTerminalTimeZoneC(byte[] transactionDirtyData);

    private native boolean inputSimulC(byte[] cRC);

    /**
     * Starts the native link for non-IP companions; iTypeCnx is the connect code 0, 1 or 2 chosen
     * from the companion string and strPort is the serial path or null.
     */
    public native void StartPCLFromJNI(boolean bATT, boolean bLLT, int iTypeCnx, String strPort);

    /**
     * Counterpart of StartPCLFromJNI, called on teardown only when the link was not IP.
     */
    public native void StopPCLFromJNI();

    private native boolean launchM2OSShortcutC(byte[] cRC);

    /**
     *
     * @param lInactivityTimeout
     * Barcode saved inactivity timeout in milliseconds
     */
    private native boolean openBarcodeC(int lInactivityTimeout, byte[] cRC);

    private native boolean openPrinterC(byte[] cRC);

    private native boolean powerOffTerminalC(int lOffMode);

    /**
     * Receives a buffer made with allocateDirect by printBitmap or by BitmapConvertor in
     * printBitmapObject.
     */
    private native boolean printBitmapC(ByteBuffer bmpArray, int lSize, byte[] cRC);

    private native boolean printLogoC(String strLogoName, byte[] cRC);

    private native boolean printTextC(byte[] strMessage, byte[] cRC);

    private native boolean readTmsParamC(TmsParam tmsParam, byte[] cRC);

    private native boolean receiveMessageC(byte[] receivedMsg, int msgSize, int[] lenRxOut);

    /**
     * Resets the terminal
     */
    private native boolean resetTerminalC(int lindexType);

    private native boolean sendMessageC(byte[] receivedMsg, int msgSize, int[] lenRxOut);

    private native boolean serverStatusC(byte[] strMessage);

    private native boolean setBacklightLockC(int lValueTypeC, byte[] cRC);

    private native boolean setPrinterFontC(byte[] strFontName, byte[] cRC);

    private native boolean setTerminalTimeC(byte[] transactionDirtyData);

    private native boolean setTerminalTimeZoneC(byte[] transactionDirtyData);

    private native boolean storeLogoC(String strLogoName, int logoSize, ByteBuffer BmpBuffer, int lBufferSize, byte[] cRC);

    private native boolean writeTmsParamC(TmsParam tmsParam, byte[] cRC);


    private native boolean bcrDisableSymbologiesC(int[] Symbologies, int length, byte[] cRC);

    private native boolean bcrEnableSymbologiesC(int[] SymbologyList, int length, byte[] cRC);

    private native boolean bcrEnableTriggerC(int lValue, byte[] cRC);

    private native boolean bcrGetSettingsVersionC(byte[] cRC, int length);

    private native boolean bcrSetBeepC(int lBeepType, int lValue, byte[] cRC);

    private native boolean bcrSetGoodScanBeepC(int lValue, byte[] cRC);

    private native boolean bcrSetIlluminationLevelC(int lValue, byte[] cRC);

    private native boolean bcrSetIlluminationModeC(int lValue, byte[] cRC);

    private native boolean bcrSetImagerModeC(int lValue, byte[] cRC);

    private native boolean bcrSetLightingGoalC(int lValue, byte[] cRC);

    private native boolean bcrSetLightingModeC(int lValue, byte[] cRC);

    private native boolean bcrSetNonVolatileModeC(int lValue, byte[] cRC);

    private native boolean bcrSetReaderModeC(int lValue, byte[] cRC);

    private native boolean bcrSetSettingsVersionC(byte[] strSettingsVersion, byte[] cRC);

    private native boolean bcrSoftResetC(byte[] cRC);

    private native boolean bcrStartScanC(byte[] cRC);

    private native boolean bcrStopScanC(byte[] cRC);

    /**
     * Started with the log, IP and SSL flags after any JNI link start, and stopped by stopServiceC
     * on disconnect or destroy.
     */
    private native String startServiceC(boolean log, boolean ip, boolean ssl);

    private native String stopServiceC();

    private native int stopPclC();

    public native int AddDynamicBridge(int lAppId, int lPsid);
    public native int AddDynamicBridgeLocal(int lAppId, int lPsid);
    public native int SetExchangeWaitTime1us(int lValue);


    /**
     * Returns -101 instead of calling native code unless the state is 3, which is set only after
     * startServiceC has been called from start(), connectPcl or the WaitThread.
     */
    @Override
    public int addDynamicBridge(int lAppId, int lPsid) {
        if (mServiceRunning != 3)
            return -101;

        PclLog.d(TAG, "Java:addDynamicBridge");
        return AddDynamicBridge(lAppId, lPsid);
    }

    @Override
    public int addDynamicBridgeLocal(int lAppId, int lPsid) {
        if (mServiceRunning != 3)
            return -101;

        PclLog.d(TAG, "Java:addDynamicBridgeLocal");
        return AddDynamicBridgeLocal(lAppId, lPsid);
    }

    /**
     * Broadcasts the scanned bytes as they are; the log line decodes them with the platform
     * default charset for display only.
     */
    public void barcodeEvent(byte[] barcode) {
        PclLog.d(TAG, String.format("barcodeEvent %s", new String(barcode)));
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.setAction(ACTION_BARCODE_EVENT);
        sendBroadcast(intent);
    }

    public void barcodeEventClose() {
        PclLog.d(TAG, String.format("barcodeEventClose"));
        Intent intent = new Intent();
        intent.setAction(ACTION_BARCODE_CLOSED);
        sendBroadcast(intent);
    }

    /**
     * The symbology bytes become a String in the platform charset and are mapped by
     * UDSIToSymbology, so "D1" yields the QR code value; unlike barcodeEvent, nothing is logged.
     */
    public void barcodeEventExt(byte[] barcode, byte[] baSymbology) {
        int symbology = UDSIToSymbology(new String(baSymbology));

        Intent intent = new Intent();
        intent.putExtra(EXTRA_BARCODE, barcode);
        intent.putExtra(EXTRA_BARCODE_SYMBOLOGY, symbology);
        intent.setAction(ACTION_BARCODE_EVENT);
        sendBroadcast(intent);
    }

    /**
     * Passes the list straight to native code; unlike bcrEnableSymbologies there is no length
     * check and no expansion of ICBarCode_AllSymbologies.
     */
    @Override
    public boolean bcrDisableSymbologies(int[] SymbologyList, int length, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrDisableSymbologiesC(SymbologyList, length, cRC);
    }

    @Override
    public boolean bcrEnableSymbologies(int[] SymbologyList, int length, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        // A zero or negative count returns false before any native call.
        if (length <= 0)
            return false;

        // Only the first length entries are scanned, and a single ICBarCode_AllSymbologies entry
        // anywhere among them replaces the whole list.
        for (int i = 0; i < length; i++) {
            if (SymbologyList[i] == Symbologies.ICBarCode_AllSymbologies
                    .toInt()) {
                // The array is sized by supportedSymbologiesCount() while j counts the values
                // actually copied, and only those j entries are sent.
                int[] tab = new int[Symbologies.supportedSymbologiesCount()];
                int j = 0;

                for (Symbologies s : Symbologies.values()) {
                    // Constants with a value of 0 or below, and those at or after
                    // ICBarCode_MaxIndex in declaration order, are left out.
                    if (s.toInt() > 0 && s.compareTo(Symbologies.ICBarCode_MaxIndex) < 0) {
                        tab[j] = s.toInt();
                        j++;
                    }
                }

                return bcrEnableSymbologiesC(tab, j, cRC);
            }
        }
        return bcrEnableSymbologiesC(SymbologyList, length, cRC);
    }

    @Override
    public boolean bcrEnableTrigger(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrEnableTriggerC(lValue, cRC);
    }

    @Override
    public boolean bcrGetFirmwareVersion(byte[] cFirmwareVersion) {
        if (mServiceRunning != 3)
            return false;

        // The array length is passed as the room the native call may fill.
        return getFirmwareVersionC(cFirmwareVersion, cFirmwareVersion.length);
    }

    @Override
    public boolean bcrGetSettingsVersion(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        // As for the firmware version, the buffer's own length bounds what the native call writes.
        return bcrGetSettingsVersionC(cRC, cRC.length);
    }

    @Override
    public boolean bcrSetBeep(int lBeepType, int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetBeepC(lBeepType, lValue, cRC);
    }

    @Override
    public boolean bcrSetGoodScanBeep(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetGoodScanBeepC(lValue, cRC);
    }

    @Override
    public boolean bcrSetImagerMode(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetImagerModeC(lValue, cRC);
    }

    @Override
    public boolean bcrSetLightingMode(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetLightingModeC(lValue, cRC);
    }

    @Override
    public boolean bcrSetNonVolatileMode(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetNonVolatileModeC(lValue, cRC);
    }

    @Override
    public boolean bcrSetReaderMode(int lValue, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetReaderModeC(lValue, cRC);
    }

    @Override
    public boolean bcrSetSettingsVersion(byte[] strSettingsVersion, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSetSettingsVersionC(strSettingsVersion, cRC);
    }

    @Override
    public boolean bcrSoftReset(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrSoftResetC(cRC);
    }

    @Override
    public boolean bcrStartScan(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrStartScanC(cRC);
    }

    @Override
    public boolean bcrStopScan(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return bcrStopScanC(cRC);
    }

    /**
     * Maps a numeric symbology code to the enum constant's toString(); codes without a case, such
     * as 14, 18, 20, 24, 28, 32 or anything above 43 other than 74, return the text of
     * ICBarCode_Unknown. The switch lists the numbers directly instead of going through toInt().
     */
    @Override
    public String bcrSymbologyToText(int code) {
        Symbologies symbology;
        switch (code) {
            case 1:
                symbology = Symbologies.ICBarCode_EAN13;
                break;
            case 2:
                symbology = Symbologies.ICBarCode_EAN8;
                break;
            case 3:
                symbology = Symbologies.ICBarCode_UPCA;
                break;
            case 4:
                symbology = Symbologies.ICBarCode_UPCE;
                break;
            case 5:
                symbology = Symbologies.ICBarCode_EAN13_2;
                break;
            case 6:
                symbology = Symbologies.ICBarCode_EAN8_2;
                break;
            case 7:
                symbology = Symbologies.ICBarCode_UPCA_2;
                break;
            case 8:
                symbology = Symbologies.ICBarCode_UPCE_2;
                break;
            case 9:
                symbology = Symbologies.ICBarCode_EAN13_5;
                break;
            case 10:
                symbology = Symbologies.ICBarCode_EAN8_5;
                break;
            case 11:
                symbology = Symbologies.ICBarCode_UPCA_5;
                break;
            case 12:
                symbology = Symbologies.ICBarCode_UPCE_5;
                break;
            case 13:
                symbology = Symbologies.ICBarCode_Code39;
                break;
            case 15:
                symbology = Symbologies.ICBarCode_Interleaved2of5;
                break;
            case 16:
                symbology = Symbologies.ICBarCode_Standard2of5;
                break;
            case 17:
                symbology = Symbologies.ICBarCode_Matrix2of5;
                break;
            case 19:
                symbology = Symbologies.ICBarCode_CodaBar;
                break;
            case 21:
                symbology = Symbologies.ICBarCode_MSI;
                break;
            case 22:
                symbology = Symbologies.ICBarCode_Plessey;
                break;
            case 23:
                symbology = Symbologies.ICBarCode_Code128;
                break;
            case 25:
                symbology = Symbologies.ICBarCode_93;
                break;
            case 26:
                symbology = Symbologies.ICBarCode_11;
                break;
            case 27:
                symbology = Symbologies.ICBarCode_Telepen;
                break;
            case 29:
                symbology = Symbologies.ICBarCode_Code39_ItalianCPI;
                break;
            case 30:
                symbology = Symbologies.ICBarCode_CodaBlockA;
                break;
            case 31:
                symbology = Symbologies.ICBarCode_CodaBlockF;
                break;
            case 33:
                symbology = Symbologies.ICBarCode_PDF417;
                break;
            case 34:
                symbology = Symbologies.ICBarCode_GS1_128;
                break;
            case 35:
                symbology = Symbologies.ICBarCode_ISBT128;
                break;
            case 36:
                symbology = Symbologies.ICBarCode_MicroPDF;
                break;
            case 37:
                symbology = Symbologies.ICBarCode_GS1_DataBarOmni;
                break;
            case 38:
                symbology = Symbologies.ICBarCode_GS1_DataBarLimited;
                break;
            case 39:
                symbology = Symbologies.ICBarCode_GS1_DataBarExpanded;
                break;
            case 40:
                symbology = Symbologies.ICBarCode_DataMatrix;
                break;
            case 41:
                symbology = Symbologies.ICBarCode_QRCode;
                break;
            case 42:
                symbology = Symbologies.ICBarCode_Maxicode;
                break;
            case 43:
                symbology = Symbologies.ICBarCode_UPCE1;
                break;
            case 74:
                symbology = Symbologies.ICBarCode_Aztec;
                break;
            default:
                symbology = Symbologies.ICBarCode_Unknown;
        }

        return symbology.toString();
    }

    /**
     * Called by the Timer every 100 ms; once more than mTimeout ms of uptime have passed since
     * mStartTime, it claims a still-pending capture as result 1 with no bitmap and stops the
     * Timer. Example: a capture started at uptime 10000 with timeout 30000 expires on the first
     * tick after 40000. The application's signatureTimeoutExceeded callback runs on the Timer
     * thread while mWaitingForSignatureLock is held.
     */
    public void checkSignatureTimeout() {
        long now = SystemClock.uptimeMillis();
        if (now - mStartTime > mTimeout)  {
            PclLog.d(TAG, "Timeout expired!");
            synchronized (mWaitingForSignatureLock) {
                if (mWaitingForSignature) {
                    mWaitingForSignature = false;

                    IPclServiceCallback callbacks = mCallbacks;
                    if (callbacks != null)
                        callbacks.signatureTimeoutExceeded();

                    mSignatureCaptureResult = 1;
                    mSignatureCaptureBitmap = null;

                    timeoutCheck.cancel();
                }
            }
        }
    }

    @Override
    public boolean closeBarcode(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:closeBarcode");
        return closeBarcodeC(cRC);
    }

    @Override
    public boolean closePrinter(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:closePrinter");
        return closePrinterC(cRC);
    }

    /**
     * Same state gate as the other wrappers; every argument passes through untouched.
     */
    public boolean encodeConnectRequest(int nFunct, byte[] lpParam, byte[] lpData, int lDatalen, int lindexType, byte[] lpBufData, int[] plenBufData) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:encodeConnectRequest");
        return encodeConnectRequestC(nFunct, lpParam, lpData, lDatalen, lindexType, lpBufData, plenBufData);
    }

    /* Connect PclService to a device */
    @Override
    public boolean connectPcl() {
        // Reconnects after disconnectPcl: it needs start() to have run and the state to be 0, so
        // it refuses while a link is up (3) or a companion is still awaited (2). It sets 2, then
        // repeats start()'s companion handling, either connecting now and setting 3 or leaving a
        // WaitThread to poll. It returns true in both cases, so true does not mean the link is
        // already up.
        PclLog.d(TAG, "connectPcl: state " + mServiceRunning);

        // In a test build no connection is made once the current time passes
        // BuildConfig.LimitTimeUsed.
        if (BuildConfig.isTestVersion && (BuildConfig.LimitTimeUsed < System.currentTimeMillis())) {
            PclLog.e(TAG, "PCL in Test Version: try to use after the deadline");
            return false;
        }

        if (!mServiceStarted || mServiceRunning != 0)
            return false;

        mServiceRunning = 2;

        String companion = mPclUtil.getActivatedCompanion();
        // True only for the exact companion "LLT", which is then passed to StartPCLFromJNI.
        boolean bLLT = (companion != null && companion.equals("LLT"));

        if (companion != null && !companion.isEmpty()) {
            String[] strtab;

            // SSL is tracked in a local here, whereas the WaitThread keeps its own mIsSSL field.
            boolean isSSL = false;
            int connectCode = 2;
            String port = null;

            // Same parsing as start(): more than two underscore fields means IP, and a trailing
            // "1" then means SSL.
            strtab = companion.split("_");
            if (strtab.length > 2) {
                mIsIpTerminal = true;
                if (companion.endsWith("1"))
                    isSSL = true;
            }
            else
                mIsIpTerminal = false;

            // Is device shared by serial port ?
            if (!companion.startsWith("/dev/")) {
                PclLog.d(TAG, "Start BluetoothService with " + mPackageName + " " + mFileName);
                // Start Bluetooth service
                Intent bluetoothService = new Intent(this, BluetoothService.class);
                if (mPackageName != null)
                    bluetoothService.putExtra("PACKAGE_NAME", mPackageName);
                if (mFileName != null)
                    bluetoothService.putExtra("FILE_NAME", mFileName);
                bluetoothService.putExtra("IS_SSL", isSSL);
                bluetoothService.putExtra("SSL_KEYSTORE", sslKey);
                bluetoothService.putExtra("SSL_TRUSTSTORE", sslTrust);
                startService(bluetoothService);

                // Connection type depends on the companion address format
                connectCode = (companion.charAt(2) == ':') ? 0 : 1;
            } else {
                // connectCode keeps its initial 2 for serial ports, and port becomes the path
                // before the first space.
                port = companion.split(" ")[0];
                PclLog.d(TAG, "RS232 on " + port);
            }

            if (!mIsIpTerminal) {
                StartPCLFromJNI(mLogEnabled, bLLT, connectCode, port);
            }

            PclLog.d(TAG, "Calling startServiceC IP:" + (mIsIpTerminal ? "YES" : "NO") + " SSL:" + (isSSL ? "YES" : "NO"));

            startServiceC(mLogEnabled,mIsIpTerminal,isSSL);

            mServiceRunning = 3;
        } else {
            // Without a companion the state stays 2 until the WaitThread finds one and sets 3.
            mWaitThread = new WaitThread(this);
            mWaitThread.start();
        }

        return true;
    }

    /**
     * Disconnect PclService from the device
     */
    @Override
    public boolean disconnectPcl() {
        // Only a connected service (state 3) is torn down; while a WaitThread is still polling the
        // state is 2 and this returns false. State 1 marks the teardown in progress, during which
        // every gated wrapper refuses, and the final 0 lets connectPcl run again.
        PclLog.d(TAG, "disconnectPcl: state " + mServiceRunning);

        if (!mServiceStarted || mServiceRunning != 3)
            return false;

        mServiceRunning = 1;

        // Disconnect the terminal
        BluetoothService.setIdle(true);

        // The native service stops first and the JNI link second, the reverse of the start order,
        // and the JNI stop is skipped for IP companions just as its start was.
        stopServiceC();

        if (!mIsIpTerminal)
          StopPCLFromJNI();

        // Stop Bluetooth service
        if (stopService(new Intent(this, BluetoothService.class)))
            PclLog.d(TAG, "Stop BluetoothService SUCCESS");
        else
            PclLog.w(TAG, "Stop BluetoothService FAILURE");

        // mWaitThread may already have finished after connecting; interrupting a finished thread
        // has no effect.
        if (mWaitThread != null) {
            mWaitThreadStop = true;
            mWaitThread.interrupt();
        }

        mServiceRunning = 0;
        return true;
    }

    @Override
    public boolean doTmsCancel(byte[] cRc) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doTmsCancel");
        return doTmsCancelC(cRc);
    }

    /**
     * Install packages
     */
    @Override
    public boolean doTmsInstall(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doTmsInstall");
        return doTmsInstallC(cRC);
    }

    /**
     * Serialises TransactionIn into one array of getLength() bytes by writing each field back to
     * back in a fixed order that the native side reads as a flat record, then reads TransactionOut
     * back from the array the native call filled, in its own fixed order. Reordering or resizing
     * any field on either side shifts every later field. The output fields are copied even when
     * the native call returns false.
     */
    @Override
    public boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doTransaction");

        // If the field arrays together exceed getLength(), put throws BufferOverflowException; if
        // they fall short, the tail of the record stays zero.
        byte[] transactionInData = new byte[transactionIn.getLength()];
        ByteBuffer dataIn = ByteBuffer.wrap(transactionInData);

        dataIn.put(transactionIn.cAmount);
        dataIn.put(transactionIn.cCurrencyCode);
        dataIn.put(transactionIn.cAmount2);
        dataIn.put(transactionIn.cCurrencyCode2);

        dataIn.put(transactionIn.cOperation);
        dataIn.put(transactionIn.cTenderType);
        dataIn.put(transactionIn.cReaderType);
        dataIn.put(transactionIn.cCustomerPresent);

        dataIn.put(transactionIn.cTermNum);
        dataIn.put(transactionIn.cCashNum);
        dataIn.put(transactionIn.cTrnsNum);
        dataIn.put(transactionIn.cPan);
        dataIn.put(transactionIn.cCryptoVAD);

        dataIn.put(transactionIn.cDateInitValidite);
        dataIn.put(transactionIn.cDateFinValidite);
        dataIn.put(transactionIn.cIso2);
        dataIn.put(transactionIn.cAutoType);
        dataIn.put(transactionIn.cNumContexte);
        dataIn.put(transactionIn.cNumAuto);
        dataIn.put(transactionIn.cCtrlCheque);
        dataIn.put(transactionIn.cIdentCheque);
        dataIn.put(transactionIn.cCmc7);

        dataIn.put(transactionIn.cUserData1);
        dataIn.put(transactionIn.cUserData2);

        dataIn.put(transactionIn.cOption);

        dataIn.put(transactionIn.cTutorialMode);
        dataIn.put(transactionIn.cNumTicket);
        dataIn.put(transactionIn.cNumDossier);
        dataIn.put(transactionIn.cTypeFacture);
        dataIn.put(transactionIn.FFU);

        // rewind only resets the buffer's position; the native call receives the backing array,
        // not the buffer.
        dataIn.rewind();

        byte[] transactionOutData = new byte[transactionOut.getLength()];
        // dataOut wraps the same array the native call writes into, so the reads below see its
        // output in order.
        ByteBuffer dataOut = ByteBuffer.wrap(transactionOutData);
        boolean bResult = doTransactionC(transactionInData, transactionOutData);

        dataOut.get(transactionOut.cAmount);
        dataOut.get(transactionOut.cCurrencyCode);
        dataOut.get(transactionOut.cAmount2);
        dataOut.get(transactionOut.cCurrencyCode2);

        dataOut.get(transactionOut.cReponseCode);
        dataOut.get(transactionOut.cC3Error);
        dataOut.get(transactionOut.cTicketAvailable);
        dataOut.get(transactionOut.cPan);
        dataOut.get(transactionOut.cNumAuto);
        dataOut.get(transactionOut.cSignatureDemande);
        dataOut.get(transactionOut.cNumTerm);
        dataOut.get(transactionOut.cTypeMedia);
        dataOut.get(transactionOut.cIso2);
        dataOut.get(transactionOut.cCmc7);

        dataOut.get(transactionOut.cCardType);
        dataOut.get(transactionOut.cSSCarte);
        dataOut.get(transactionOut.cTimeLoc);
        dataOut.get(transactionOut.cCardEndValidityDate);
        dataOut.get(transactionOut.cCodeService);
        dataOut.get(transactionOut.cTypeForcage);

        dataOut.get(transactionOut.cTenderIdent);
        dataOut.get(transactionOut.cCertificateVA);
        dataOut.get(transactionOut.cDateTrns);
        dataOut.get(transactionOut.cHeureTrns);
        dataOut.get(transactionOut.cPisteK);
        dataOut.get(transactionOut.cDepassPuce);
        dataOut.get(transactionOut.cIncidentCam);
        dataOut.get(transactionOut.cCondSaisie);
        dataOut.get(transactionOut.cOptionChoisie);
        dataOut.get(transactionOut.cOptionLibelle);
        dataOut.get(transactionOut.cNumContexte);
        dataOut.get(transactionOut.cCodeRejet);

        dataOut.get(transactionOut.cCAI_Emetteur);
        dataOut.get(transactionOut.cCAI_Auto);
        dataOut.get(transactionOut.cTrnsNum);
        dataOut.get(transactionOut.cNumFile);

        dataOut.get(transactionOut.cUserData1);
        dataOut.get(transactionOut.cUserData2);
        dataOut.get(transactionOut.cNumDossier);
        dataOut.get(transactionOut.cTypeFacture);
        dataOut.get(transactionOut.cAxis);
        dataOut.get(transactionOut.cNumFileV5);
        dataOut.get(transactionOut.FFU);

        return bResult;
    }

    /**
     * Uses the same record layout as doTransaction, plus a control value, outgoing XML, a timeout
     * and an incoming XML buffer with a length holder. The null checks come after the state check,
     * so a disconnected service returns false for null buffers instead of throwing.
     */
    @Override
    public boolean doTransactionEx(TransactionIn transactionIn, TransactionOut transactionOut, int iCtrl, byte[] xmlOut, long lTimeOut, byte[] xmlInBuf, long[] xmlInLeng) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doTransactionEx");

        if (xmlInBuf == null)
            throw new IllegalArgumentException("outBuffer is null");

        if (xmlInLeng == null)
            throw new IllegalArgumentException("outBufferSize is null");

        byte[] transactionInData = new byte[transactionIn.getLength()];
        ByteBuffer dataIn = ByteBuffer.wrap(transactionInData);

        dataIn.put(transactionIn.cAmount);
        dataIn.put(transactionIn.cCurrencyCode);
        dataIn.put(transactionIn.cAmount2);
        dataIn.put(transactionIn.cCurrencyCode2);

        dataIn.put(transactionIn.cOperation);
        dataIn.put(transactionIn.cTenderType);
        dataIn.put(transactionIn.cReaderType);
        dataIn.put(transactionIn.cCustomerPresent);

        dataIn.put(transactionIn.cTermNum);
        dataIn.put(transactionIn.cCashNum);
        dataIn.put(transactionIn.cTrnsNum);
        dataIn.put(transactionIn.cPan);
        dataIn.put(transactionIn.cCryptoVAD);

        dataIn.put(transactionIn.cDateInitValidite);
        dataIn.put(transactionIn.cDateFinValidite);
        dataIn.put(transactionIn.cIso2);
        dataIn.put(transactionIn.cAutoType);
        dataIn.put(transactionIn.cNumContexte);
        dataIn.put(transactionIn.cNumAuto);
        dataIn.put(transactionIn.cCtrlCheque);
        dataIn.put(transactionIn.cIdentCheque);
        dataIn.put(transactionIn.cCmc7);

        dataIn.put(transactionIn.cUserData1);
        dataIn.put(transactionIn.cUserData2);

        dataIn.put(transactionIn.cOption);

        dataIn.put(transactionIn.cTutorialMode);
        dataIn.put(transactionIn.cNumTicket);
        dataIn.put(transactionIn.cNumDossier);
        dataIn.put(transactionIn.cTypeFacture);
        dataIn.put(transactionIn.FFU);

        dataIn.rewind();

        byte[] transactionOutData = new byte[transactionOut.getLength()];
        ByteBuffer dataOut = ByteBuffer.wrap(transactionOutData);
        boolean bResult = doTransactionExC(transactionInData, transactionOutData, iCtrl, xmlOut, lTimeOut, xmlInBuf, xmlInLeng);

        dataOut.get(transactionOut.cAmount);
        dataOut.get(transactionOut.cCurrencyCode);
        dataOut.get(transactionOut.cAmount2);
        dataOut.get(transactionOut.cCurrencyCode2);

        dataOut.get(transactionOut.cReponseCode);
        dataOut.get(transactionOut.cC3Error);
        dataOut.get(transactionOut.cTicketAvailable);
        dataOut.get(transactionOut.cPan);
        dataOut.get(transactionOut.cNumAuto);
        dataOut.get(transactionOut.cSignatureDemande);
        dataOut.get(transactionOut.cNumTerm);
        dataOut.get(transactionOut.cTypeMedia);
        dataOut.get(transactionOut.cIso2);
        dataOut.get(transactionOut.cCmc7);

        dataOut.get(transactionOut.cCardType);
        dataOut.get(transactionOut.cSSCarte);
        dataOut.get(transactionOut.cTimeLoc);
        dataOut.get(transactionOut.cCardEndValidityDate);
        dataOut.get(transactionOut.cCodeService);
        dataOut.get(transactionOut.cTypeForcage);

        dataOut.get(transactionOut.cTenderIdent);
        dataOut.get(transactionOut.cCertificateVA);
        dataOut.get(transactionOut.cDateTrns);
        dataOut.get(transactionOut.cHeureTrns);
        dataOut.get(transactionOut.cPisteK);
        dataOut.get(transactionOut.cDepassPuce);
        dataOut.get(transactionOut.cIncidentCam);
        dataOut.get(transactionOut.cCondSaisie);
        dataOut.get(transactionOut.cOptionChoisie);
        dataOut.get(transactionOut.cOptionLibelle);
        dataOut.get(transactionOut.cNumContexte);
        dataOut.get(transactionOut.cCodeRejet);

        dataOut.get(transactionOut.cCAI_Emetteur);
        dataOut.get(transactionOut.cCAI_Auto);
        dataOut.get(transactionOut.cTrnsNum);
        dataOut.get(transactionOut.cNumFile);

        dataOut.get(transactionOut.cUserData1);
        dataOut.get(transactionOut.cUserData2);
        dataOut.get(transactionOut.cNumDossier);
        dataOut.get(transactionOut.cTypeFacture);
        dataOut.get(transactionOut.cAxis);
        dataOut.get(transactionOut.cNumFileV5);
        dataOut.get(transactionOut.FFU);

        return bResult;
    }

    /**
     * A zero or negative timeout falls back to DEFAULT_TMS_INACTIVITY_TO, 600000 ms; no TmsParam
     * is passed.
     */
    @Override
    public boolean doUpdate(long timeout, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doUpdate - timeout %d", timeout);
        if (timeout <= 0)
            timeout = DEFAULT_TMS_INACTIVITY_TO;
        return doUpdateC(timeout, cRC, null);
    }

    /**
     * Always uses the 600000 ms default and no parameters.
     */
    @Override
    public boolean doUpdate(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doUpdate");
        return doUpdateC(DEFAULT_TMS_INACTIVITY_TO, cRC, null);
    }

    /**
     * Forwards explicit TMS parameters with the same timeout fallback; param.toString() is logged
     * first, so param must not be null.
     */
    public boolean doUpdate(TmsParam param, long timeout, byte[] cRc) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:doUpdate - params %s", param.toString());
        if (timeout <= 0)
            timeout = DEFAULT_TMS_INACTIVITY_TO;

        return doUpdateC(timeout, cRc, param);
    }

    /**
     * Changes the three holders of the flag together and only when the value differs, so repeated
     * calls with the same value do nothing; mPclUtil must already exist, which start() ensures.
     */
    @Override
    public void enableDebugLog(boolean enableLog) {
        if (mLogEnabled != enableLog) {
            mPclUtil.setLog(enableLog);
            enableLogC(enableLog);
            mLogEnabled = enableLog;
        }
    }

    @Override
    public boolean flushMessages() {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:flushMessages");
        return flushMessagesC();
    }

    /**
     * Retrieves addon version
     *
     * @return addon version
     */
    @Override
    public String getAddonVersion() {
        return ADDON_VERSION;
    }

    /**
     * Last values from ACTION_BATTERY_CHANGED, each 0 until the first broadcast or when the extra
     * is absent; being static, they are shared across instances.
     */
    private static int mBatteryHealth;
    private static int mBatteryLevel;
    private static int mBatteryPlugged;
    private static int mBatteryScale;
    private static int mBatteryStatus;
    private static int mBatteryTemperature;
    private static int mBatteryVoltage;

    /**
     * Registered in onCreate for the sticky battery broadcast, which the platform delivers once at
     * registration and again on each change.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBatteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            mBatteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            mBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            mBatteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        }
    };

    /**
     * Returns a new array in the fixed order health, level, plugged, scale, status, temperature,
     * voltage; level is raw, so a percentage is level * 100 / scale, e.g. 45 of 50 is 90.
     */
    public int[] getBatteryInfo() {
         return new int[]{mBatteryHealth,
                mBatteryLevel,
                mBatteryPlugged,
                mBatteryScale,
                mBatteryStatus,
                mBatteryTemperature,
                mBatteryVoltage};
    }

    /**
     * Native battery query; getBatteryInfo instead returns the values gathered from this device's
     * battery broadcasts.
     */
    @Override
    public boolean getBatteryLevel(int[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return getBatteryLevelC(cRC);
    }

    /**
     *
     * @param interfaceGet
     *            - 0: Wifi - 1: GPRS - 3: Bluetooth
     * @return current connection parameters
     */
    public byte[] getConnectionStatus(int interfaceGet) {
        // Builds 7 bytes: byte 0 is the connected flag and bytes 1 to 6 the interface's address
        // parsed from its colon-separated text. All start at 0, so an interface number with no
        // case, such as 2, returns seven zeros.
        byte[] strMAC = new byte[7];
        byte[] strMACBytes = null;

        for (int i = 0; i < 7; i++)
            strMAC[i] = 0;

        PclLog.d(TAG, String.format("getConnectionStatus type=%d", interfaceGet));

        switch (interfaceGet) {
            case 0: // Wifi
                // Byte 0 follows NetworkUtils, and the MAC is read whether or not Wi-Fi is
                // connected.
                if (NetworkUtils.isWifiConnected(this)) {
                    PclLog.d(TAG, "getConnectionStatus WIFI CONNECTED");
                    strMAC[0] = 1;
                }
                else {
                    PclLog.d(TAG, "getConnectionStatus WIFI NOT CONNECTED");
                    strMAC[0] = 0;
                }

                String strMacAddress;
                WifiInfo wInfo;
                WifiManager wManager;

                wManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wManager != null)
                {
                    wInfo = wManager.getConnectionInfo();

                    if (wInfo != null)
                    {
                        strMacAddress = wInfo.getMacAddress();

                        if (strMacAddress != null)
                        {
                            PclLog.d(TAG, String.format("getConnectionStatus MAC=%s", strMacAddress));
                            strMACBytes = strMacAddress.getBytes();

                            // Turns each hex character into its nibble value in place: 'a'-'f'
                            // minus 87 and 'A'-'F' minus 55 give 10-15, digits minus 48 give 0-9.
                            // Every result is below 48, so no later test in the same pass converts
                            // a byte twice, and ':' is left as it is.
                            for (int k = 0; k < strMACBytes.length; k++)
                            {
                                // replace letters "a" to "f" by their hex value
                                if ((strMACBytes[k] >= 'a') && (strMACBytes[k] <= 'f'))
                                    strMACBytes[k] -= 87;

                                // replace letters "A" to "F" by their hex value
                                if ((strMACBytes[k] >= 'A') && (strMACBytes[k] <= 'F'))
                                    strMACBytes[k] -= 55;

                                // replace figures by their value
                                if ((strMACBytes[k] >= '0') && (strMACBytes[k] <= '9'))
                                    strMACBytes[k] -= 48;
                            }

                            // Pairs at offsets 0, 3, 6 up to 15 skip the colons, e.g. "0A:" gives
                            // 0 * 16 + 10 = 10 in strMAC[1]; the text needs at least 17
                            // characters.
                            for (int k = 1, l = 0; k < 7; k++, l += 3)
                                strMAC[k] = (byte) ((strMACBytes[l] * 16) + strMACBytes[l + 1]);
                        }
                    }
                }
                break;

            case 1: // GPRS
                if (NetworkUtils.isMobileConnected(this)) {
                    PclLog.d(TAG, "getConnectionStatus GPRS CONNECTED");
                    strMAC[0] = 1;

                }
                else {
                    PclLog.d(TAG, "getConnectionStatus GPRS NOT CONNECTED");
                    strMAC[0] = 0;
                }
                break;

            case 3: // Bluetooth
                // Bluetooth is always reported as connected; only the address comes from the
                // adapter.
                strMAC[0] = 1;
                String strBtAddress = mBtAdapter.getAddress();

                PclLog.d(TAG, String.format("getConnectionStatus BT=%s", strBtAddress));

                if (strBtAddress != null)
                {
                    strMACBytes = strBtAddress.getBytes();

                    for (int k = 0; k < strMACBytes.length; k++)
                    {
                        // replace letters "a" to "f" by their hex value
                        if ((strMACBytes[k] >= 'a') && (strMACBytes[k] <= 'f'))
                            strMACBytes[k] -= 87;

                        // replace letters "A" to "F" by their hex value
                        if ((strMACBytes[k] >= 'A') && (strMACBytes[k] <= 'F'))
                            strMACBytes[k] -= 55;

                        // replace figures by their value
                        if ((strMACBytes[k] >= '0') && (strMACBytes[k] <= '9'))
                            strMACBytes[k] -= 48;
                    }

                    // Same pairing as for Wi-Fi: six pairs read at offsets 0 to 15 step over the
                    // colons.
                    for (int k = 1, l = 0; k < 7; k++, l += 3)
                        strMAC[k] = (byte) ((strMACBytes[l] * 16) + strMACBytes[l + 1]);
                }

                break;
        }

        return strMAC;
    }

    /**
     * The buffer is zeroed before the native call so an unused tail already reads as terminators.
     * The scan then stops at the first byte that is not an ASCII letter or digit; bytes above 0x7F
     * are negative as ints and stop it too. Only that byte is set to 0, so "AB12-X" is cut to
     * "AB12" for readers that stop at the first zero while the X stays in place.
     */
    @Override
    public boolean getFullSerialNumber(byte[] cSerialNumber) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getFullSerialNumber");

        boolean retval;
        int selectedLength;

        Arrays.fill(cSerialNumber, (byte)0);
        retval = getFullSerialNumberC(cSerialNumber);
        for (selectedLength = 0; selectedLength < cSerialNumber.length; selectedLength++) {
            if (!Character.isLetterOrDigit(cSerialNumber[selectedLength])) {
                cSerialNumber[selectedLength] = 0;
                break;
            }
        }
        // nothing is logged when no terminator was found
        if (selectedLength >= cSerialNumber.length)
            selectedLength = 0;
        // When every byte passed the test, the log shows an empty serial; the native result is
        // returned either way.
        PclLog.d(TAG, String.format("getFullSerialNumber returns %s. fullSerialNumber=%s", retval ? "true" : "false", new String(cSerialNumber, 0, selectedLength)));
        return retval;
    }

    /**
     * Get last info
     */
    @Override
    public boolean getLastInfo(API_ID apiID, byte[] cRC) {
        // A null cRC returns false without native work, and apiID is sent as its numeric getID().
        if (mServiceRunning != 3)
            return false;

        return cRC != null && getLastInfoC(apiID.getID(), cRC);
    }

    /**
     * Retrieves the state of the terminal printer
     */
    @Override
    public boolean getPrinterStatus(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getPrinterStatus");
        return getPrinterStatusC(cRC);
    }

    /**
     * Has the terminal write its component list to the private file Running.lst, reads the whole
     * file and copies the four characters after the first "813700" marker into cSpmciVersion, e.g.
     * "...813700A1B2..." yields "A1B2". A failed listing, a missing file or no marker returns
     * false; the target array needs at least four bytes.
     */
    @Override
    public boolean getSPMCIVersion(byte[] cSpmciVersion) {
        if (mServiceRunning != 3)
            return false;

        String strTmp = "Running.lst";
        int iDebut, iFin;

        if (getTerminalComponents(strTmp)) {
            File strFile = new File(getFileStreamPath(strTmp).getAbsolutePath());

            // The buffer is sized by the file's byte count; with a multi-byte encoding fewer chars
            // are read and the unused slots stay zero.
            char[] charBufRead = new char[(int) strFile.length()];

            FileInputStream inputStream = null;
            try {
                inputStream = openFileInput(strTmp);
                if (inputStream == null) {
                    return false;
                }
            } catch (FileNotFoundException e) {
                PclLog.e(TAG, e);
                return false;
            }
            InputStreamReader fReader = new InputStreamReader(inputStream);
            try {
                fReader.read(charBufRead);
            } catch (IOException e) {
                PclLog.e(TAG, e);
                return false;
            }

            try {
                fReader.close();
            } catch (IOException e) {
                PclLog.e(TAG, e);
            }

            try {
                inputStream.close();
            } catch (IOException e) {
                PclLog.e(TAG, e);
            }

            strTmp = new String(charBufRead);
            iDebut = strTmp.indexOf("813700");
            if (iDebut != -1) {
                PclLog.d(TAG, String.format("SPMCI pos=%d", iDebut));
                iFin = iDebut + "813700".length();
                strTmp = strTmp.substring(iFin, iFin + 4);
                PclLog.d(TAG, strTmp);

                // Copies four bytes of the substring encoded with the platform default charset.
                System.arraycopy(strTmp.getBytes(), 0, cSpmciVersion, 0, 4);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ANDROID_ID read in onCreate, or null before onCreate has run.
     */
    public String getSerialNumber() {
        PclLog.d(TAG, String.format("getSerialNumber: %s", mstrAndroidId));
        return mstrAndroidId;
    }

    /**
     * Clamps the requested area to the display, marks the capture pending (result 255, no bitmap,
     * waiting true), starts the timeout Timer, then asks the application through the Handler and
     * blocks until it answers. The int returned only tells whether the callback was reached, 0, or
     * not, 1; the capture outcome itself is collected later through getSignatureCaptureResult.
     */
    public int getSignatureCapture(int xpos, int ypos, int width, int height, int timeout) {
        PclLog.d(TAG, "getSignatureCapture");

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        int boundedWidth = width;
        int boundedHeight = height;

        // Only upper bounds are applied, e.g. a width of 2000 on a display 1080 pixels wide
        // becomes 1080.
        if (boundedWidth > metrics.widthPixels)
            boundedWidth = metrics.widthPixels;

        if (boundedHeight > metrics.heightPixels)
            boundedHeight = metrics.heightPixels;

        // 255 is the pending value that getSignatureCaptureResult polls on until one of the ending
        // paths replaces it.
        mSignatureCaptureResult = 255;
        mSignatureCaptureBitmap = null;

        mStartTime = SystemClock.uptimeMillis();
        mTimeout = timeout;
        mWaitingForSignature = true;

        // First check after 1 s, then every 100 ms, so once the first second has passed a timeout
        // is noticed within about 100 ms.
        timeoutCheck = new Timer();
        timeoutCheck.schedule(new TimerTask() {
            @Override
            public void run() {
                checkSignatureTimeout();
            }
        }, 1000, 100);

        int retval = 1;

        synchronized (mHandlerSync) {
            // -1 is the not-yet-answered value here, unlike the should* methods, which preset 1.
            mHandlerResult = -1;

            if (mHandler.sendMessage(mHandler.obtainMessage(MSG_SIGN, new SignObject(xpos, ypos, boundedWidth, boundedHeight, timeout)))) {
                PclLog.d(TAG, String.format("getSignatureCapture Waiting result"));
                retval = 0;

                // Waits in slices of timeout + 5000 ms, e.g. 35000 ms for a 30000 ms capture, and
                // loops until the Handler stores something other than -1; wait releases the lock,
                // which is what lets the MSG_SIGN case store its result.
                while (mHandlerResult == -1) {
                    try {
                        mHandlerSync.wait(timeout + 5000);
                        retval = mHandlerResult;
                    } catch (InterruptedException e) {
                        PclLog.e(TAG, e);
                        retval = 1;
                    }
                }

                PclLog.d(TAG, String.format("getSignatureCapture result=%d", retval));
            }
        }
        return retval;
    }

    /**
     * Converts the bitmap kept by submitSignatureWithImage; null when the capture ended any other
     * way or has not ended yet.
     */
    public byte[] getSignatureCaptureBitmap() {
        PclLog.d(TAG, "getSignatureCaptureBitmap");
        Bitmap bitmap = mSignatureCaptureBitmap;
        if (bitmap != null)
            return convertBitmapToByteArray(bitmap);
        return null;
    }

    /**
     * Polls every 100 ms with no upper limit until 255 is replaced; the Timer's timeout path
     * stores 1, so polling ends once the capture times out if no result came first. An interrupt
     * is logged and polling goes on.
     */
    public int getSignatureCaptureResult() {
        PclLog.d(TAG, "getSignatureCaptureResult");

        while (mSignatureCaptureResult == 255) {
            try {
                Thread.sleep(100, 0);
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
            }
        }

        PclLog.d(TAG, String.format("getSignatureCaptureResult returns %d", mSignatureCaptureResult));
        return mSignatureCaptureResult;
    }

    /**
     * Returns 20 zero-filled bytes holding up to the first 20 bytes of the SIM serial; a
     * SecurityException or no SIM leaves all zeros. The copy count comes from the string length
     * and the bytes from getBytes(), which agree for ASCII digits.
     */
    public byte[] getSimCardNumber() {
        byte[] aCardNumber = new byte[20];

        for (int i = 0; i < 20; i++)
            aCardNumber[i] = 0;

        String simNumber;

        try {
            TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            simNumber = telemamanger.getSimSerialNumber();

        } catch (SecurityException e) {
            simNumber = null;
        }

        if (simNumber != null) {
            PclLog.d(TAG, String.format("getSimCardNumber SIM(%d)=%s", simNumber.length(), simNumber));
            System.arraycopy(simNumber.getBytes(), 0, aCardNumber, 0, simNumber.length() > 20 ? 20 : simNumber.length());
        }
        else
            PclLog.d(TAG, "No SIM card");

        return aCardNumber;
    }

    /**
     *
     * @param strFileName
     *            component file list
     */
    @Override
    public boolean getTerminalComponents(String strFileName) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getTerminalComponents");
        // Creates or empties the named file among the app's private files, so the native side gets
        // an existing empty file at the absolute path built below; an IOException here is only
        // logged and the native call still runs.
        try {
            FileOutputStream fOutputStream;

            fOutputStream = openFileOutput(strFileName, Context.MODE_PRIVATE);
            fOutputStream.close();
        } catch (IOException e) {
            PclLog.e(TAG, e);
        }

        strFileName = getFileStreamPath(strFileName).getAbsolutePath();

        return getTerminalComponentsC(strFileName);
    }

    /**
     * Splits the 8 native bytes into halves: bytes 0-3 go to the header array and 4-7 to the
     * detail array; on failure both are zeroed instead. Each target array needs at least four
     * bytes.
     */
    @Override
    public boolean getTerminalInfo(byte[] cTerminalInfoDataHeader, byte[] cTerminalInfoDataDetail) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getTerminalInfo");

        byte[] terminalInfoData = new byte[8];
        boolean bRet = getTerminalInfoC(terminalInfoData);

        PclLog.d(TAG, "bRet=%s response=%02x%02x%02x%02x%02x%02x%02x%02x",
                bRet ? "true": "false",
                terminalInfoData[0], terminalInfoData[1], terminalInfoData[2], terminalInfoData[3],
                terminalInfoData[4], terminalInfoData[5], terminalInfoData[6], terminalInfoData[7]);

        if (bRet) {
            for (int i = 0; i < 4; i++) {
                cTerminalInfoDataHeader[i] = terminalInfoData[i];
                cTerminalInfoDataDetail[i] = terminalInfoData[i + 4];
            }
        } else {
            for (int i = 0; i < 4; i++) {
                cTerminalInfoDataHeader[i] = 0;
                cTerminalInfoDataDetail[i] = 0;
            }
        }

        return bRet;
    }

    @Override
    public boolean getTerminalTime(byte[] strTerminalTime) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getTerminalTime");
        return getTerminalTimeC(strTerminalTime);
    }

    @Override
    public boolean getTerminalTimeZone(byte[] dateTime) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:getTerminalTimeZone");
        return getTerminalTimeZoneC(dateTime);
    }

    @Override
    public boolean inputSimul(byte[] strStatus) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:inputSimul");
        return inputSimulC(strStatus);
    }

    /**
     * Check log enable status
     */
    @Override
    public boolean isDebugLogEnabled() {
        return mLogEnabled;
    }

    /**
     * Reads from mPclUtil, so it works only after start() has run.
     */
    public boolean isLogCatSet() {return mPclUtil.getLogCatSet();}

    /**
     * Checks whether the terminal printer battery is low
     */
    @Override
    public boolean isPrinterBatteryLow(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:isPrinterBatteryLow");

        // Reads one status byte through getPrinterStatus; 255 counts as no valid status and
        // returns false with cRC untouched. Otherwise cRC[0] is 1 when bit 0x80 is set, e.g.
        // status 0xC0 gives 1; the byte's sign extension leaves that bit test intact.
        byte[] printerStatus = new byte[1];
        boolean RetVal = getPrinterStatus(printerStatus);

        if (RetVal) {
            if (printerStatus[0] == (byte)255)
                return false;

            if ((printerStatus[0] & PRINTER_BAT_LOW) == PRINTER_BAT_LOW)
                cRC[0] = 1;
            else
                cRC[0] = 0;
            RetVal = true;
        }
        return RetVal;
    }

    /**
     * Checks whether the terminal printer is connected
     */
    @Override
    public boolean isPrinterConnected(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:isPrinterConnected");

        // Same status byte with the opposite sense: bit 0x40 set means not connected, so 0x40
        // gives cRC[0] = 0 and 0x00 gives 1, while 255 returns false.
        byte[] printerStatus = new byte[1];
        boolean RetVal = getPrinterStatus(printerStatus);

        if (RetVal) {
            if (printerStatus[0] == (byte)255)
                return false;
            if ((printerStatus[0] & CONNECT_KO) == CONNECT_KO)
                cRC[0] = 0;
            else
                cRC[0] = 1;
            RetVal = true;
        }
        return RetVal;
    }

    @Override
    public boolean isSslCertificateKo() {
        return mSslIssueHappened;
    }

    @Override
    public boolean launchM2OSShortcut(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "launchM2OSShortcut");
        return launchM2OSShortcutC(cRC);
    }

    public void notifyConnection(boolean isConnected) {
        Intent intent = new Intent();
        intent.setAction("com.alnolix.pclservice.intent.action.STATE_CHANGED");
        intent.putExtra("state", (isConnected) ? "CONNECTED" : "DISCONNECTED");
        sendBroadcast(intent);
    }

    /**
     * Binding also runs start(), so a client that only binds still triggers the connection; when
     * onStartCommand runs as well, start() ignores the second call.
     */
    @Override
    public IBinder onBind(Intent intent) {
        start(intent);
        return mBinder;
    }

    /**
     * Loads the native libraries and registers the two receivers that onDestroy unregisters;
     * native methods cannot be used before this.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Kept static and returned later by getSerialNumber.
        mstrAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // A native method called before these libraries are loaded fails with
        // UnsatisfiedLinkError.
        PclNativeLinker.load(this, "pclapi", "pclnetwork", "pcltools", "tlvtree");

        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(sslInfoReceiver, new IntentFilter(SslObject.ACTION_SSL_NOTIFY));
    }

    /**
     * Keeps mSslIssueHappened current for isSslCertificateKo; it is registered for
     * SslObject.ACTION_SSL_NOTIFY and acts only when the action equals the literal string checked
     * below.
     */
    private BroadcastReceiver sslInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A notification with SSL_STATE false, or without that extra, marks an SSL issue.
                if ("com.alnolix.pclservice.intent.action.SSL_NOTIFY".equals(action)) {
                    mSslIssueHappened = !intent.getBooleanExtra("SSL_STATE", false);
                }
            }
        }
    };

    /**
     * Stops a polling WaitThread, tears the link down only when the state has bit 2 set, and
     * always unregisters both receivers. Unlike disconnectPcl, it stops BluetoothService before
     * StopPCLFromJNI.
     */
    @Override
    public void onDestroy() {
        PclLog.d(TAG, "onDestroy(PclService)");

        if (mWaitThread != null) {
            mWaitThreadStop = true;
            mWaitThread.interrupt();
        }

        if (mServiceStarted) {
            mServiceStarted = false;
            // 2 (waiting or connecting) and 3 (connected) both have bit 2 set and run the
            // teardown; 1, mid-disconnect, and 0 skip it.
            if ((mServiceRunning & 2) != 0) {
                mServiceRunning = 1;

                // Disconnect the terminal
                BluetoothService.setIdle(true);

                stopServiceC();

                // Stop Bluetooth service
                if (stopService(new Intent(this, BluetoothService.class)))
                    PclLog.d(TAG, "Stop BluetoothService SUCCESS");
                else
                    PclLog.w(TAG, "Stop BluetoothService FAILURE");

                if (!mIsIpTerminal) {
                    StopPCLFromJNI();
                }

                mServiceRunning = 0;
            }
        }
        unregisterReceiver(batteryInfoReceiver);
        unregisterReceiver(sslInfoReceiver);

        super.onDestroy();
    }

    /**
     * Runs start() and then returns Service's default start mode.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        start(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads its settings from the intent once per service lifetime; a second call, a null intent
     * or an expired test build returns early. It sets state 2, optionally goes foreground, builds
     * PclUtilities, then either connects to the activated companion, reaching state 3, or starts a
     * WaitThread.
     */
    private void start( Intent intent ) {
        if ( BuildConfig.isTestVersion && (BuildConfig.LimitTimeUsed < System.currentTimeMillis()) ) {
            PclLog.e(TAG, "PCL in Test Version: try to use after the deadline" );
            return;
        }
        // Lets onBind and onStartCommand both call start() without connecting twice.
        if ( mServiceStarted ) {
            return;
        }
        if ( intent == null ) {
            return;
        }

        mServiceStarted = true;
        mServiceRunning = 2;

        // FOREGROUND defaults to true; the notification is built only when SDK_INT is above O (API
        // 26), so API 26 itself gets none.
        if (intent.getBooleanExtra("FOREGROUND", true)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                String channelId = "PCL";
                String channelName = "PCL";
                String titleName = "PCL";

                NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
                chan.setDescription("service running");

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this, channelId);
                nBuilder.setOngoing(true)
                        .setContentTitle(titleName)
                        .setContentText("service running")
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setChannelId(channelId);
                // The process id doubles as the notification id.
                startForeground(android.os.Process.myPid(), nBuilder.build());
            }
        }

        mPackageName = intent.getStringExtra("PACKAGE_NAME");
        mFileName = intent.getStringExtra("FILE_NAME");

        // ENABLE_LOG defaults to true when the extra is absent.
        mLogEnabled = intent.getBooleanExtra("ENABLE_LOG", true);

        sslKey = (SslObject) intent.getSerializableExtra("SSL_KEYSTORE");
        sslTrust = (SslObject) intent.getSerializableExtra("SSL_TRUSTSTORE");

        String log_dir = intent.getStringExtra("LOGGER_HOME_DIR");
        boolean logcatSet = intent.getBooleanExtra("LOGGER_LOGCAT", false);

        // Must exist before getActivatedCompanion below and before any method that reads mPclUtil.
        mPclUtil = new PclUtilities(this, mPackageName, mFileName, mLogEnabled, logcatSet, log_dir);

        PclLog.d(TAG, "Start PclService with " + mPackageName + " " + mFileName);
        if (log_dir != null)
            PclLog.i(TAG, "Change Log repository to " + log_dir);

        String companion = mPclUtil.getActivatedCompanion();
        boolean bLLT = (companion != null && companion.equals("LLT"));

        if (companion != null && !companion.isEmpty()) {
            String[] strtab;

            boolean isSSL = false;
            int connectCode = 2;
            String port = null;

            strtab = companion.split("_");
            if (strtab.length > 2) {
                mIsIpTerminal = true;
                if ( companion.endsWith("1") )
                    isSSL = true;
            }
            else
                mIsIpTerminal = false;

            // Is device shared by serial port ?
            if (!companion.startsWith("/dev/")) {
                PclLog.d(TAG, "Start BluetoothService with " + mPackageName + " " + mFileName);
                // Start Bluetooth service
                Intent bluetoothService = new Intent(this, BluetoothService.class);
                if ( mPackageName != null )
                    bluetoothService.putExtra("PACKAGE_NAME", mPackageName);
                if ( mFileName != null )
                    bluetoothService.putExtra("FILE_NAME", mFileName);
                bluetoothService.putExtra("IS_SSL", isSSL);
                bluetoothService.putExtra("SSL_KEYSTORE", sslKey);
                bluetoothService.putExtra("SSL_TRUSTSTORE", sslTrust);
                startService(bluetoothService);

                // Connection type depends on the companion address format
                connectCode = (companion.charAt(2) == ':') ? 0 : 1;
            } else {
                port = companion.split(" ")[0];
                PclLog.d(TAG, "RS232 on " + port);
            }

            if (!mIsIpTerminal) {
                StartPCLFromJNI(mLogEnabled, bLLT, connectCode, port);
            }

            PclLog.d(TAG, "Calling startServiceC IP:" + (mIsIpTerminal ? "YES" : "NO") + " SSL:" + (isSSL ? "YES" : "NO"));

            startServiceC(mLogEnabled,mIsIpTerminal,isSSL);

            mServiceRunning = 3;
        } else {
            mWaitThread = new WaitThread(this);
            mWaitThread.start();
        }
    }

    /**
     * Opens the barcode reader with the default inactivity timeout
     */
    @Override
    public boolean openBarcode(byte[] cRC) {
        // Uses the 60000 ms default inactivity timeout.
        return openBarcodeWithInactivityTo(DEFAULT_BARCODE_INACTIVITY_TO, cRC);
    }

    /**
     *
     * @param inactivityTimeout
     * Barcode saved inactivity timeout in milliseconds
     */
    @Override
    public boolean openBarcodeWithInactivityTo(int inactivityTimeout, byte[] cRC) {
        if ( mServiceRunning != 3 ) {
            return false;
        }
        PclLog.d(TAG, "Java:openBarcode");
        return openBarcodeC(inactivityTimeout, cRC);
    }

    /**
     * Sends a fixed control string through printText, so it gets the same state check, the charset
     * encoding from mPrinterFont and the trailing zero byte.
     */
    @Override
    public boolean openCashDrawer(byte[] cRC) {
        return printText("\u001bp", cRC);
    }

    /**
     * Opens the terminal printer
     */
    @Override
    public boolean openPrinter(byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:openPrinter");
        return openPrinterC(cRC);
    }

    @Override
    public boolean powerOffTerminal(int powerMode) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:powerOffTerminal");
        return powerOffTerminalC(powerMode);
    }

    /**
     * Prints a bitmap
     */
    @Override
    public boolean printBitmap(byte[] bmpArray, int bmpArrayLen, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:printBitmap");
        // Copies the first bmpArrayLen bytes into a direct buffer; a length larger than the array
        // throws IndexOutOfBoundsException, and rewind puts the position back to 0 so the data is
        // read from its start.
        ByteBuffer directBuffer = ByteBuffer.allocateDirect(bmpArrayLen);
        directBuffer.put(bmpArray, 0, bmpArrayLen);
        directBuffer.rewind();

        return printBitmapC(directBuffer, bmpArrayLen, cRC);
    }

    /**
     * Prints a bitmap object
     */
    @Override
    public boolean printBitmapObject(Bitmap bmp, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:printBitmapObject");

        // BitmapConvertor builds the buffer, and its whole capacity is sent as the length.
        BitmapConvertor bmptobuffer;
        bmptobuffer = new BitmapConvertor();
        ByteBuffer directBuffer = bmptobuffer.convertBitmap(bmp);

        return printBitmapC(directBuffer, directBuffer.capacity(), cRC);
    }

    /**
     * Names longer than 8 characters are rejected before the native call; storeLogo applies the
     * same limit.
     */
    @Override
    public boolean printLogo(String strLogoName, byte[] cRC) {
        if ( mServiceRunning!=3 ) {
            return false;
        }
        if ( strLogoName.length()>8 ) {
            PclLog.d( TAG, "Java:printLogo name too long");
            return false;
        }
        PclLog.d(TAG, "Java:printLogo");
        return printLogoC( strLogoName, cRC );
    }

    /**
     * Encodes with the charset matching the last font that setPrinterFont accepted, and appends
     * one zero byte so the native side gets a NUL-terminated string. Characters the charset cannot
     * represent become getBytes' replacement byte.
     */
    @Override
    public boolean printText(String message, byte[] cRC) {
        if ( mServiceRunning!=3 ) {
            return false;
        }
        PclLog.d(TAG, "Java:printText");

        String charSet;
        String messageModif = message;

        // ISO8859_15, the initial font, and any ordinal not listed here all fall through to
        // ISO-8859-15.
        if (mPrinterFont == Fonts.ISO8859_1.ordinal())
            charSet = "ISO-8859-1";
        else if (mPrinterFont == Fonts.ISO8859_2.ordinal())
            charSet = "ISO-8859-2";
        else if (mPrinterFont == Fonts.ISO8859_3.ordinal())
            charSet = "ISO-8859-3";
        else if (mPrinterFont == Fonts.ISO8859_5.ordinal())
            charSet = "ISO-8859-5";
        else if (mPrinterFont == Fonts.ISO8859_6.ordinal())
            charSet = "ISO-8859-6";
        else if (mPrinterFont == Fonts.ISO8859_7.ordinal())
            charSet = "ISO-8859-7";
        else
            charSet = "ISO-8859-15";

        try {
            byte[] messageByte = messageModif.getBytes(charSet);

            byte[] messageByteModified = new byte[messageByte.length + 1];

            System.arraycopy(messageByte, 0, messageByteModified, 0, messageByte.length);

            messageByteModified[messageByte.length] = 0;

            return printTextC(messageByteModified, cRC);
        } catch (UnsupportedEncodingException e) {
            PclLog.e(TAG, e);
            return false;
        }
    }

    /**
     * Offers the whole array as the receive capacity and gets the received length in lenRxOut[0];
     * the log reads bytes 0-2, so the array needs at least three bytes.
     */
    @Override
    public boolean receiveMessage(byte[] receivedMsg, int[] lenRxOut) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:receiveMessage");
        boolean retval = receiveMessageC(receivedMsg, receivedMsg.length, lenRxOut);
        PclLog.d(TAG, String.format("Java:receiveMessage Len=%d Msg=%02x%02x%02x", lenRxOut[0], receivedMsg[0], receivedMsg[1], receivedMsg[2]));
        return retval;
    }

    /**
     * Allow app to register callbacks.
     */
    @Override
    public void registerCallback(IPclServiceCallback cb) {
        // Null is ignored; a second non-null callback replaces the first, as there is only one
        // slot.
        if (cb == null)
            return;
        PclLog.d(TAG, "Java:registerCallback");
        mCallbacks = cb;
    }

    @Override
    public boolean resetTerminal(int lindexType) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:resetTerminal");
        return resetTerminalC(lindexType);
    }

    /**
     * The array's full length is sent as the message size, so callers size the array to the
     * message exactly.
     */
    @Override
    public boolean sendMessage(byte[] receivedMsg, int[] lenRxOut) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:sendMessage");
        return sendMessageC(receivedMsg, receivedMsg.length, lenRxOut);
    }

    @Override
    public boolean serverStatus(byte[] strMessage) {
        if (mServiceRunning != 3)
            return false;

        return serverStatusC(strMessage);
    }

    @Override
    public boolean setBacklightLock(int lValueTypeC, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return setBacklightLockC(lValueTypeC, cRC);
    }

    /**
     *
     * @param mode
     *     Save log to logcat appender
     */
    public void setLogCat(boolean mode) {
        // Needs mPclUtil, created by start().
        mPclUtil.setLogCat(mode);
    }

    /**
     * Maps a Fonts ordinal to a terminal font file; any other ordinal returns false without
     * touching mPrinterFont.
     */
    @Override
    public boolean setPrinterFont(int font, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:setPrinterFont");
        String fontName;

        if (font == Fonts.ISO8859_1.ordinal())
            fontName = "/SYSTEM/ISO1.SGN";
        else if (font == Fonts.ISO8859_2.ordinal())
            fontName = "/SYSTEM/ISO2.SGN";
        else if (font == Fonts.ISO8859_3.ordinal())
            fontName = "/SYSTEM/ISO3.SGN";
        else if (font == Fonts.ISO8859_5.ordinal())
            fontName = "/SYSTEM/ISO5.SGN";
        else if (font == Fonts.ISO8859_6.ordinal())
            fontName = "/SYSTEM/ISO6.SGN";
        else if (font == Fonts.ISO8859_7.ordinal())
            fontName = "/SYSTEM/ISO7.SGN";
        else if (font == Fonts.ISO8859_15.ordinal())
            fontName = "/SYSTEM/ISO15.SGN";
        else
            return false;

        // Recorded before the native call, so printText switches its encoding even when the
        // terminal rejects the font.
        mPrinterFont = font;

        byte[] fontByte = fontName.getBytes();

        // One extra zero byte terminates the name for the native side.
        byte[] fontByteModified = new byte[fontByte.length + 1];

        for (int i = 0; i < fontByte.length; i++)
            fontByteModified[i] = fontByte[i];

        fontByteModified[fontByte.length] = 0;

        return setPrinterFontC( fontByteModified, cRC );
    }

    /**
     * Submit result
     */
    @Override
    public void setSignatureCaptureResult(int result) {
        // Ends a pending capture with the given result and no bitmap; when nothing is pending,
        // e.g. after the timeout already fired, the call changes nothing.
        PclLog.d(TAG, String.format("setSignatureCaptureResult %d", result));

        synchronized (mWaitingForSignatureLock) {
            if (mWaitingForSignature) {
                timeoutCheck.cancel();
                mWaitingForSignature = false;

                mSignatureCaptureResult = result;
                mSignatureCaptureBitmap = null;
            }
        }
    }

    @Override
    public boolean setTerminalTime(byte[] strTerminalTime) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d( TAG, "Java:setTerminalTime");
        return setTerminalTimeC( strTerminalTime );
    }

    @Override
    public boolean setTerminalTimeZone(byte[] dateTime) {
        if (mServiceRunning != 3)
            return false;

        PclLog.d(TAG, "Java:setTerminalTimeZone");
        return setTerminalTimeZoneC(dateTime);
    }

    /* Set exchange wait time 1us */
    public boolean setexchangeWaitTime1us(int waitTime_1us) {
        // Has no connection-state check; true whenever the native call returns non-zero.
        PclLog.d(TAG, "Java:setexchangeWaitTime1us");
        return 0 != SetExchangeWaitTime1us(waitTime_1us);
    }

    /**
     * Allow app to unregister callbacks.
     */
    @Override
    public void unregisterCallback(IPclServiceCallback cb) {
        // Clears the slot for any non-null argument, even one that was never registered.
        if (cb == null)
            return;

        PclLog.d(TAG, "Java:unregisterCallback");
        mCallbacks = null;
    }

    /**
     * Posts MSG_ADD_SIGNATURE and blocks up to CALLBACK_DEFAULT_TIMEOUT_MS. The result is preset
     * to 1, so a timeout or a missing callback reports 1, and the lock is held from preset to wait
     * so the Handler's notify cannot be missed.
     */
    public int shouldAddSignature () {
        PclLog.d(TAG, "shouldAddSignature");

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_SIGNATURE));
            PclLog.d(TAG, String.format("shouldAddSignature Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldAddSignature returned %d", ret));
        return ret;
    }

    /**
     * Same handshake for MSG_CUT_PAPER: 0 once a callback ran, otherwise 1.
     */
    public int shouldCutPaper () {
        PclLog.d(TAG, "shouldCutPaper");

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_CUT_PAPER));
            PclLog.d(TAG, String.format("shouldCutPaper Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldCutPaper returned %d", ret));
        return ret;
    }

    /**
     * Same handshake; the value comes from the callback's shouldEndReceipt, or 1 on timeout or
     * without a callback.
     */
    public int shouldEndReceipt () {
        PclLog.d(TAG, "shouldEndReceipt");

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_END_RECEIPT));
            PclLog.d(TAG, String.format("shouldEndReceipt Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
              PclLog.e(TAG, e);
              ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldEndReceipt returned %d", ret));
        return ret;
    }

    /**
     * msg travels in arg1 and reaches the callback unchanged.
     */
    public int shouldFeedPaper (int msg) {
        PclLog.d(TAG, String.format("shouldFeedPaper %d", msg));

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_FEED_PAPER, msg, 0));
            PclLog.d(TAG, String.format("shouldFeedPaper Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldFeedPaper returned %d", ret));
        return ret;
    }

    /**
     * Expands the terminal's 1-bit image, MSB first with each row padded to whole bytes, into one
     * byte per pixel, 0xFF for a set bit and 0 otherwise, and wraps it in an ALPHA_8 Bitmap for
     * the callback. Bits missing past the end of msg become 0.
     */
    public int shouldPrintImage (int width, int height, byte[] msg, byte job) {
        PclLog.d(TAG, String.format("shouldPrintImage width=%d height=%d image.length=%d", width, height, msg.length));

        byte[] trueMsg = new byte[width * height];
        int padding;
        int j = 0;
        int k = 0;

        // Example: width 10 gives padding 6, so each source row takes 16 bits and bits 10-15 of
        // every row are skipped.
        if ((width % 8) != 0)
            padding = 8 - (width % 8);  // pixels to skip at the end of each row
        else
            padding = 0;

        PclLog.d(TAG, String.format("shouldPrintImage size=%d padding=%d", trueMsg.length, padding));

        // k counts bit positions in the current source row; while k is past width the bit is
        // dropped and i is stepped back so no output pixel is used up, and k returns to 0 at width
        // + padding.
        for (int i = 0; i < trueMsg.length; i++, j++) {
            // test if we are on a newline
            if ((padding != 0) && (++k > width)) {
                if (k == (width + padding))
                    k = 0;
                // don't increment (it was already incremented by for loop)
                i--;
            }
            else if ((j / 8) < msg.length)
                trueMsg[i] = (byte) (((msg[j / 8] & (0x80 >> (j % 8))) != 0) ?  0xFF : 0);
            else
                trueMsg[i] = 0;
        }

        // ALPHA_8 keeps one byte per pixel, matching trueMsg's width * height bytes.
        Bitmap mNotifiedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        mNotifiedBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(trueMsg));

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            // job goes in arg1 and the bitmap in obj.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PRINT_IMAGE, job, 0, mNotifiedBitmap));
            PclLog.d(TAG, String.format("shouldPrintImage Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldPrintImage returned %d", ret));
        return ret;
    }

    /**
     * Only packages the arguments into a TextObject; all mode, charset and decoding work happens
     * in the Handler's MSG_PRINT_TEXT case.
     */
    public int shouldPrintText (byte[] msg, byte font, byte justification, char mode, byte bold, byte charset) {
        PclLog.d(TAG, String.format("shouldPrintText charset=%d", charset));

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_PRINT_TEXT, new TextObject(msg, font, justification, mode, bold, charset)));
            PclLog.d(TAG, String.format("shouldPrintText Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldPrintText returned %d", ret));
        return ret;
    }

    /**
     * The byte is widened to int for arg1 and cast back in the Handler, so negative values survive
     * the trip.
     */
    public int shouldStartReceipt (byte msg) {
        PclLog.d(TAG, String.format("shouldStartReceipt %d", msg));

        int ret;
        synchronized (mHandlerSync) {
            mHandlerResult = 1;

            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECEIPT, msg, 0));
            PclLog.d(TAG, String.format("shouldStartReceipt Waiting result"));

            try {
                mHandlerSync.wait(CALLBACK_DEFAULT_TIMEOUT_MS);
                ret = mHandlerResult;
            } catch (InterruptedException e) {
                PclLog.e(TAG, e);
                ret = 1;
            }
        }
        PclLog.d(TAG, String.format("shouldStartReceipt returned %d", ret));
        return ret;
    }

    /**
     * Stop PCL process on the reader
     */
    @Override
    public int stopPcl() {

        // Returns 2 without calling native code unless connected; otherwise the native result is
        // returned as it is.
        if (mServiceRunning != 3) {
            return 2;
        }
        PclLog.d(TAG, "Stop PCL on the reader");
        return stopPclC();
    }

    /**
     * Copies lBufferSize bytes of BmpBuffer into a direct buffer; nBMPSize is passed on separately
     * and is not compared with it here.
     */
    @Override
    public boolean storeLogo(String strLogoName, int nBMPSize, byte[] BmpBuffer, int lBufferSize, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        if (strLogoName.length() > 8) {
            PclLog.d(TAG, "Java:storeLogo name too long");
            return false;
        }
        PclLog.d(TAG, "Java:storeLogo");

        ByteBuffer directBuffer = ByteBuffer.allocateDirect(lBufferSize);
        directBuffer.put(BmpBuffer, 0, lBufferSize);
        directBuffer.rewind();

        return storeLogoC(strLogoName, nBMPSize, directBuffer, lBufferSize, cRC);
    }

    /**
     * Submit result with bitmap
     */
    @Override
    public void submitSignatureWithImage(Bitmap bmp) {
        // Ends a pending capture: a non-null bitmap gives result 0 and is kept for
        // getSignatureCaptureBitmap, null gives 1; nothing changes once the capture has already
        // ended.
        PclLog.d(TAG, "submitSignatureWithImage");

        synchronized (mWaitingForSignatureLock) {
            if (mWaitingForSignature) {
                timeoutCheck.cancel();
                mWaitingForSignature = false;

                if (bmp != null) {
                    PclLog.d(TAG, "submitSignatureWithImage bmp!=null");
                    mSignatureCaptureResult = 0;
                    mSignatureCaptureBitmap = bmp;
                } else {
                    PclLog.d(TAG, "submitSignatureWithImage bmp==null");
                    mSignatureCaptureResult = 1;
                    mSignatureCaptureBitmap = null;
                }
            }
        }
    }

    /**
     * Hands the caller's TmsParam to native code, which fills it directly.
     */
    @Override
    public boolean tmsReadParam(TmsParam tmsParam, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return readTmsParamC(tmsParam, cRC);
    }

    /**
     * Each String[] acts as an out parameter whose element 0 receives one value.
     */
    @Override
    public boolean tmsReadParam(String[] target, String[] port, String[] profile, String[] ssl_profile,
                                String[] current_ssl_profile, byte[] cRc) {
        if (mServiceRunning != 3)
            return false;

        // Any missing holder array or result buffer gives false before any native call. Each
        // output slot is updated only when the native read produced a value for it.
        if (target == null || port == null || profile == null || ssl_profile == null || current_ssl_profile == null
                || cRc == null)
            return false;

        // ssl_profile receives the terminal's SSL profile list in place.
        TmsParam tmsParam = new TmsParam(ssl_profile);
        boolean ok = readTmsParamC(tmsParam, cRc);
        if (ok) {
            if (tmsParam.target != null) {
                target[0] = tmsParam.target;
            }
            if (tmsParam.port != null) {
                port[0] = tmsParam.port;
            }
            if (tmsParam.identifier != null) {
                profile[0] = tmsParam.identifier;
            }
            if (tmsParam.currentSslProfile != null) {
                current_ssl_profile[0] = tmsParam.currentSslProfile;
                PclLog.d(TAG, String.format("current_ssl_profile %s", tmsParam.currentSslProfile));
            }
        }
        return ok;
    }

    @Override
    public boolean tmsWriteParam(TmsParam tmsParam, byte[] cRC) {
        if (mServiceRunning != 3)
            return false;

        return writeTmsParamC(tmsParam, cRC);
    }

    /**
     * Packs the four strings into a TmsParam in the order target, port, profile, ssl_profile
     * before the native write.
     */
    @Override
    public boolean tmsWriteParam(String target, String port, String profile, String ssl_profile, byte[] cRc) {
        if (mServiceRunning != 3)
            return false;

        return writeTmsParamC(new TmsParam(target, port, profile, ssl_profile), cRc);
    }
}
