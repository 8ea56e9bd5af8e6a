/*
 * Drives a payment terminal through a bound PclService: it binds the service, follows its state
 * through a broadcast receiver, and exchanges command frames whose first byte is 0x1a (26) and
 * whose second byte selects the command. Most exchanges follow one pattern: clear
 * responseReceived, send through sendMessage and sendRawMessage, then sleep 250 ms, check
 * isServerRunning and call receiveMessage until the flag is raised, with result 9 when the server
 * stops. PreferenceStore links the calls: executePayment stores a transaction and sets
 * operationDone for completeTransaction to upload, and prepareSession refuses work while
 * operationDone, LOGIN or shared_post_first_dll are set.
 */
package com.alnolix.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclBinder;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ActivateResponseModel;
import unnamed.Connection;
import unnamed.ImageResponse;
import unnamed.Logger;
import unnamed.MessageCodec;
import unnamed.MessageRequest;
import unnamed.NameResult;
import unnamed.OperationDetails;
import unnamed.OperationResult;
import unnamed.PosResponse;
import unnamed.PreferenceStore;
import unnamed.QueryResult;
import unnamed.ReceiptData;
import unnamed.RequestParams;
import unnamed.ResponseHandler;
import unnamed.TcpNetworkTask;
import unnamed.TerminalIdRequest;
import unnamed.TerminalInfo;
import unnamed.TerminalInfo2;
import unnamed.TicketResult;
import unnamed.TicketStore;
import unnamed.TicketXmlBuilder;
import unnamed.TransactionData;
import unnamed.TransactionHelper;
import unnamed.TransactionInfo;
import unnamed.TransportEvent;
import unnamed.UpdateCheckRequest;

public class Core {

    public Context context;
    /**
     * Set in onServiceConnected and cleared on disconnect or releaseService; while it is null,
     * isServerRunning is false and every send and receive returns false.
     */
    public IPclService pclService;
    /**
     * Non-null from the moment connectService starts a bind; connectService binds only while this
     * is null, and unbindService clears it.
     */
    public PclServiceConnection serviceConnection;
    /**
     * Set once a payment's ticket has been read; prepareSession returns 98 while it is set, and
     * completeTransaction clears it.
     */
    public boolean operationDone = false;
    public boolean serviceBound = false;
    /**
     * Static, so one registered receiver is shared by every Core instance in the process.
     */
    public static StateReceiver stateReceiver = null;
    /**
     * Static value that storeConnectionSettings compares with the key it is given; any other key
     * is refused with 2.
     */
    public static String urlToken = "";
    /**
     * Handshake flag of the polling loops: callers clear it before sending, and receiveMessage
     * raises it when a reply arrives.
     */
    public boolean responseReceived = false;
    /**
     * Length of the last ticket built by formatTicket; readTicket resets it and passes it to the
     * TicketResult.
     */
    public int ticketLength = 0;
    public boolean debugLog = false;
    /**
     * Status-message task on port 6002, created by startStatusServer and closed by
     * closeDynamicBridge.
     */
    public TcpNetworkTask serverTask;
    /**
     * Message task on port 6000, created by startMessageServer and closed by
     * closeServerConnection.
     */
    public TcpNetworkTask bridgeServer;
    public String packageName = "";
    /**
     * Passed with the package name to the service bind and to PclUtilities.
     */
    public String pairingFileName = "pairing_addr.txt";
    /**
     * Terminal software version recorded by prepareSession on its clear path; it selects the
     * configuration path in configureTerminal and the payment command in executePayment.
     */
    public String ecrVersion = "";
    /**
     * Result of the last prepareSession run by configureTerminal, executePayment or
     * requestOperationResult.
     */
    public int statusCode;
    /**
     * When non-empty, executePayment refuses any amount whose sha1WithKey hash differs from this
     * value.
     */
    public String expectedHash;
    /**
     * Keys are the connections to close or pause; ConcurrentHashMap gives weakly consistent
     * iteration, so the main-thread loops do not fail while other threads add or remove entries.
     */
    public ConcurrentHashMap<Connection<?>, ServiceConnection> connections = new ConcurrentHashMap<>();

    /**
     * Listener attached to the status task by startServers.
     */
    public TransportEvent serverListener;
    public TransportEvent bridgeListener;
    /**
     * Decided in refreshConnectionState from the terminal version; it governs encryption on send
     * only, because receiveMessage decrypts any message that starts with MessageCodec.MARK.
     */
    public boolean encryptionEnabled;
    /**
     * Record which servers startServers opened, so stopServers closes just those.
     */
    public boolean serverStartRequested = false, taskStartRequested = false;
    /**
     * Volatile because connectService and the receiver write it while the delayed check posted in
     * onServiceConnected reads it.
     */
    public volatile boolean bindPending;
    /**
     * Encrypts outgoing frames and decrypts marked replies; prepareSession and
     * refreshConnectionState feed it the terminal serial.
     */
    public MessageCodec secureChannel;

    /**
     * Captures the package name used for version lookups and for the service extras.
     */
    public Core(Context mContext) {
        context = mContext;
        packageName = context.getPackageName();
        secureChannel = new MessageCodec();
    }

    /**
     * The key material this method handed out is not part of this build: it gives an empty key.
     */
    public static String getK() {
        return "";
    }

    /**
     * Sends a copy of msg through sendRawMessage and returns its result; when debugLog is on and
     * the whole frame went out, it also logs the frame with a name chosen from the command byte.
     * msg needs at least two bytes, since msg[1] is read.
     */
    public final boolean sendMessage(byte[] msg) {
        boolean sent;
        String msgName = "", msgDetail = "";
        byte[] msgToSend = msg.clone();

        // One-element out parameter: the service writes the number of bytes sent into len[0].
        int[] len = new int[1];

        if (sent = sendRawMessage(msgToSend, len)) {
            // The names feed only the debug log; an unknown command byte leaves the name empty and
            // changes nothing else.
            switch (msgToSend[1]) {
                case 14:
                    msgName = "Terminal Information";
                    break;
                case 7:
                    msgName = "SetTerminalIdSlot->";
                    // The detail for command 7 runs from byte 1 to the sent length, so it begins
                    // with the command byte itself.
                    msgDetail = new String(msgToSend, 1, len[0] - 1);
                    break;
                case 4:
                    msgName = "Payment->";
                    // The payment detail skips three header bytes, so a 15-byte frame from
                    // executePayment logs its 12 amount digits.
                    msgDetail = new String(msgToSend, 3, len[0] - 3);
                    break;
                case 1:
                    msgName = "StartConfiguration";
                    break;
                case 10:
                    msgName = "Last Payment Result";
                    break;
                case 11:
                    msgName = "Close Session";
                    break;
                case 5:
                    msgName = "Reversal";
                    break;
                case 42:
                    msgName = "Confirm DCC";
                    break;
                case 24:
                    msgName = "APDU sequence";
                    break;
                case 83:
                    msgName = "Get Ticket";
                    break;
                case 37:
                    msgName = "Preaut";
                    break;
                case 38:
                    msgName = "EXtend-Preaut";
                    break;
                case 39:
                    msgName = "Close-Preaut";
                    break;
                case 36:
                    msgName = "Select GT";
                    break;
                case 80:
                    msgName = "TMS parametri update";
                    break;
            }

            // The log needs the reported length to equal the frame length; sendRawMessage reports
            // the plain length after encryption, so encrypted frames still get logged.
            if (sent && len[0] == msgToSend.length && debugLog) {
                Logger.log("MESSAGGIO AL POS (" + len[0] + "): {"
                        + toHexString(msg, len[0]) + "}");
                Logger.log(String.format("Message sent Len=%d Msg=%s %s", len[0], msgName, msgDetail));
            }
        }
        return sent;
    }


    /**
     * Closes every connection key; it runs on the main thread, posted by postCloseConnections.
     */
    private void closeConnections() {

        for (Connection<?> conn : connections.keySet()) {
            if (conn != null) conn.close();
        }
    }

    /**
     * Posts the close to the main looper, so the worker threads running the polling loops never
     * close connections themselves; the close happens after this method has returned.
     */
    public final void postCloseConnections() {
        Handler postCloses = new Handler(Looper.getMainLooper());
        postCloses.post(this::closeConnections);
    }

    /**
     * Pauses rather than closes; refreshConnectionState posts it before it queries the terminal
     * again.
     */
    private void pauseConnections() {

        for (Connection<?> conn : connections.keySet()) {
            if (conn != null) conn.pause();
        }
    }

    /**
     * Closes every key with no null test, which is enough because ConcurrentHashMap refuses null
     * keys; unbindService posts it.
     */
    private void forceCloseConnections() {

        for (Connection<?> resource : connections.keySet()) {
            resource.close();
        }
    }

    /**
     * Synchronized on this, the lock connectService also takes.
     */
    public synchronized void addConnection(Connection<?> key, ServiceConnection sconn) {
        connections.put(key, sconn);
    }

    public synchronized void removeConnection(Connection<?> key) {
        connections.remove(key);
    }

    /**
     * Closes the streams of the status task from startStatusServer; any exception, including a
     * null serverTask when that server never started, is printed and dropped.
     */
    public void closeDynamicBridge() {
        Logger.log("MPOS_LITE_SDK", "Closing DynamicBridge STATUS_MSG");

        try {
            getServerTask().closeStreams();
        } catch (
                Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The server counts as running only when serverStatus succeeds and writes 16 into the one-byte
     * status; no service, a false return or any other byte gives false. The polling loops call
     * this between receives so they stop once the link is gone.
     */
    public boolean isServerRunning() {
        byte[] srvState = new byte[1];
        boolean running = false;
        if (pclService != null && pclService.serverStatus(srvState) && srvState[0] == 16) {
            running = true;
        }
        return running;
    }

    public void disconnect() {
        releaseService();
    }

    /**
     * Checks that the terminal is ready for a new operation and returns 0 when it is. Other
     * results: 98 while operationDone is set, 9 when the server is down or the status is missing,
     * 96 when the code is not "05", 97 when the reported terminal id differs from the stored
     * Termid, 95 when shared_post_first_dll is set, and 99 when LOGIN is set.
     */
    public final int prepareSession() {
        int i = 0;

        if (operationDone) {
            i = 98;
        } else {
            if (!isServerRunning()) {
                i = 9;
            } else {
                // The terminal id saved by saveTerminalInfo; a terminal that reports no id (null)
                // also passes the comparison below.
                String termID = PreferenceStore.getInstance(context).readString("Termid");
                PosResponse response = receiveStatusMessage(false);
                int count = 1;
                // Up to three status exchanges, 500 ms apart, until the code is "05"; a null code
                // also retries.
                while ((response.responseCode == null || !(response.responseCode.equals("05"))) && count < 3) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    response = receiveStatusMessage(false);
                    count++;
                }

                // No code after three tries means no usable status reply arrived.
                if (response.responseCode == null) {
                    i = 9;
                } else {
                    if ("05".equals(response.responseCode)) {
                        // errorCode 9 together with code "05" also closes the connections before
                        // returning 9.
                        if (response.errorCode == 9) {
                            postCloseConnections();
                            i = 9;
                        } else if (response.terminalId == null || response.terminalId.equals(termID)) {
                            String login = PreferenceStore.getInstance(context).readString("LOGIN");
                            String firstDll = PreferenceStore.getInstance(context).readString("shared_post_first_dll");
                            // shared_post_first_dll is tested before LOGIN, so when both are set
                            // the result is 95.
                            if (!firstDll.equals("")) {
                                i = 95;
                            } else {
                                if (login.equals("")) {
                                    // Only the clear path (result 0) records version and serial;
                                    // configureTerminal and executePayment then choose their
                                    // frames from ecrVersion.
                                    ecrVersion = response.version;
                                    try {
                                        secureChannel.setSerial(response.serialNumber);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } else {
                                    i = 99;
                                }
                            }
                        } else {
                            i = 97;
                        }
                    } else {
                        i = 96;
                    }
                }
            }
        }
        return i;
    }

    public void setServerTask(TcpNetworkTask serverTask) {
        this.serverTask = serverTask;
    }

    /**
     * Encrypts the frame through secureChannel when encryptionEnabled is set, flushes the
     * service's queued messages, then sends. It returns false when there is no service or the send
     * throws; a failed flush is printed and the send still goes ahead.
     */
    public final boolean sendRawMessage(byte[] msg, int[] len) {
        boolean sent = false;
        byte[] msgToSend = msg;

        // Commands 14 and 45 are never encrypted; 14 is the status request whose reply
        // refreshConnectionState uses to decide encryptionEnabled.
        if (msg[1] != 14 && msg[1] != 45) {
            if (encryptionEnabled)
                msgToSend = secureChannel.encrypt(msgToSend);
        }

        if (pclService != null) {
            try {
                pclService.flushMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Example: a 15-byte frame that encrypts to N bytes, with the service confirming
                // all N, reports 15 to the caller.
                if ((sent = pclService.sendMessage(msgToSend, len)) && encryptionEnabled) {

                    // report the plain length instead of the encrypted one
                    if (len[0] == msgToSend.length) {
                        len[0] = msg.length;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sent;
    }

    /**
     * Hands resp to the service's doUpdate; configureTerminal counts a true return with resp[0] ==
     * 0 as success. Without a service it returns false.
     */
    public boolean sendUpdateMessage(byte[] resp) {
        boolean sent = false;
        if (pclService != null) {
            sent = pclService.doUpdate(resp);
        }
        return sent;
    }

    /**
     * Polls the service once into message and len[0]. A non-empty message raises responseReceived
     * unless its first byte is 0xAA; an empty one clears the flag. Without a service nothing
     * changes and false is returned.
     */
    public final boolean receiveMessage(byte[] message, int[] len) {
        boolean received = false;
        if (pclService != null) {
            try {
                received = pclService.receiveMessage(message, len);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (len[0] != 0) {

                if (debugLog) {
                    Logger.log("recvMsg from POS (" + len[0] + "): {"
                            + toHexString(message, len[0]) + "}");
                }
                // A message that starts with MessageCodec.MARK is encrypted: the bytes past its
                // length are zeroed, so decrypt sees nothing left in the reused buffer by earlier,
                // longer messages, and len[0] becomes the decrypted length.
                if (message[0] == MessageCodec.MARK) {
                    Arrays.fill(message, len[0], message.length, (byte) 0);
                    len[0] = secureChannel.decrypt(message);
                    responseReceived = true;
                } else {
                    // A reply that starts with 0xAA leaves the flag unchanged, so the caller keeps
                    // polling.
                    if (!(message[0] == (byte) 0xAA)) responseReceived = true;
                }
            } else {
                responseReceived = false;
                if (debugLog) {
                    Logger.log(String.format("recvMsg Len=%d", len[0]));
                }
            }
        }
        return received;
    }

    /**
     * Sends the status request (command 14) and waits with no time limit: the loop ends only on a
     * reply or when isServerRunning turns false, which sets errorCode 9. closeCalls only decides
     * whether a failed send also closes the connections. A reply with errorCode 0 is saved through
     * savePosInfo as well.
     */
    public PosResponse receiveStatusMessage(boolean closeCalls) {
        PosResponse posResponse = new PosResponse();
        if (!isServerRunning()) {
            posResponse.errorCode = 9;
        } else {
            // The 255-byte buffer is reused across polls; parse reads whatever the last receive
            // left in it.
            byte[] sbuf = new byte[255];
            int[] slen = new int[1];
            responseReceived = false;

            if (!sendMessage(new byte[]{0x1a, 14})) {
                if (closeCalls) {
                    postCloseConnections();
                }
                posResponse.errorCode = 9;
            } else {
                while (true) {

                    // The flag was cleared above, so at least one sleep and one receive run before
                    // this test can pass.
                    if (responseReceived) {
                        posResponse.parse(sbuf);
                        if (posResponse.errorCode == 0) {
                            savePosInfo(posResponse);
                        }
                        break;
                    }

                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!isServerRunning()) {
                        posResponse.errorCode = 9;
                        break;
                    }
                    receiveMessage(sbuf, slen);
                }
            }
        }
        return posResponse;
    }

    /**
     * Stores the terminal's serial and software release with this app's versionName, looked up
     * with flag 128 (PackageManager.GET_META_DATA); if the package is not found, AppSwRelease is
     * written as null.
     */
    public final void savePosInfo(PosResponse posInfo) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();

        String version = null;
        try {
            version = "" + context.getPackageManager().getPackageInfo(packageName, 128).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        ed.putString("PosSn", posInfo.serialNumber);
        ed.putString("PosSwRelease", posInfo.swRelease);
        ed.putString("AppSwRelease", version);
        ed.commit();
    }

    /**
     * Registers only when no receiver is stored, so repeated calls do nothing until
     * unregisterStateReceiver clears it. The filter takes the service's state broadcast and
     * Bluetooth ACL disconnects.
     */
    public final void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new StateReceiver();
            IntentFilter filter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Unbinds only a bound connection, then drops the receiver and posts forceCloseConnections to
     * the main thread in every case, so the connections close after this returns.
     */
    public final void unbindService() {
        if (serviceConnection != null && serviceBound) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
            serviceBound = false;
        }
        unregisterStateReceiver();
        Handler postCloses = new Handler(Looper.getMainLooper());
        postCloses.post(this::forceCloseConnections);
    }

    public final void unregisterStateReceiver() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Turns service state broadcasts into connection actions: a Bluetooth ACL disconnect closes
     * the connections, and a state broadcast is re-sent under the app-level action before it
     * either refreshes the terminal state or closes the connections.
     */
    public class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent received) {
            String state;

            // Any broadcast clears bindPending, which cancels the 8-second fallback posted in
            // onServiceConnected.
            bindPending = false;

            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(received.getAction())) {
                postCloseConnections();
            } else {
                state = received.getStringExtra("state");

                if (debugLog) {
                    Logger.log(String.format("receiver: State %s", state));
                }

                Intent intent = new Intent();
                intent.setAction("com.alnolix.action.STATE_CHANGED");
                intent.putExtra("state", state);
                context.sendBroadcast(intent);

                // Only the state CONNECTED re-checks the terminal; every other state, a missing
                // extra (null) included, closes the connections.
                if ("CONNECTED".equals(state)) {
                    refreshConnectionState();
                } else {
                    postCloseConnections();
                }
            }
        }
    }

    /**
     * Binds PclService once: while serviceConnection is non-null, later calls do nothing.
     * bindPending is set before binding, so the delayed check in onServiceConnected runs unless a
     * state broadcast arrives first. pkg and name reach the service as PACKAGE_NAME and FILE_NAME.
     */
    public final void connectService(final String pkg, final String name) {
        synchronized (this) {
            if (serviceConnection == null) {
                bindPending = true;
                serviceConnection = new PclServiceConnection();
                Intent intent = new Intent(context, PclService.class);
                intent.putExtra("PACKAGE_NAME", pkg);
                intent.putExtra("FILE_NAME", name);
                intent.putExtra("FOREGROUND", false);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                registerStateReceiver();
            }
        }
    }

    /**
     * With pclService cleared after the unbind, isServerRunning returns false and the send and
     * receive methods return false.
     */
    public final void releaseService() {
        unbindService();
        pclService = null;
    }

    /**
     * Pauses the connections on the main thread, then in the background queries the status, hands
     * the serial to secureChannel and sets encryptionEnabled through isSupportedEcrVersion. A
     * failure, such as a null version that makes parseDouble throw, is printed and leaves
     * encryptionEnabled unchanged.
     */
    public final void refreshConnectionState() {
        Handler pauses = new Handler(Looper.getMainLooper());
        pauses.post(this::pauseConnections);

        // the status exchange waits for the terminal, so it runs off the calling (often main)
        // thread, in turn with the screens' calls
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                PosResponse response = receiveStatusMessage(false);
                secureChannel.setSerial(response.serialNumber);
                encryptionEnabled = isSupportedEcrVersion(response.version);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Stores the bound service on connect and clears it on disconnect; on connect it also
     * schedules a status refresh 8000 ms later, which runs only if no state broadcast has cleared
     * bindPending by then and the server is running.
     */
    public class PclServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // Casts the binder to PclService.LocalBinder; a binder of another type would throw
            // ClassCastException.
            PclBinder binder = (PclService.LocalBinder) iBinder;
            pclService = binder.getService();
            serviceBound = true;

            // new Handler() takes the looper of the current thread, and onServiceConnected is
            // delivered on the main thread, so the delayed check runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bindPending) {
                        if (isServerRunning()) {
                            refreshConnectionState();
                        }
                    }
                }
            }, 8000);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clears the service reference and the bound flag; serviceConnection is left as it is.
            pclService = null;
            serviceBound = false;
        }
    }

    /**
     * True for versions of 8.55 and above: "8.60" passes, "8.5" fails, non-numeric text gives
     * false. A null version makes parseDouble throw NullPointerException, which is not caught
     * here.
     */
    public static boolean isNewEcrVersion(String version) {
        try {
            if (Double.parseDouble(version) < 8.55) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True for any parsed version of at least 13.01, so the 43 test adds no further case: "13.01"
     * and "50" pass, "12.99" and non-numeric text fail. A null version throws
     * NullPointerException.
     */
    public static boolean supportsDynamicBridge(String version) {
        boolean supported = false;
        try {
            double ver = Double.parseDouble(version);
            if (ver >= 43) {
                supported = true;
            } else {
                if (ver >= 13.01) {
                    supported = true;
                }
            }
        } catch (NumberFormatException e) {
        }
        return supported;
    }

    /**
     * True only inside the ranges 22.00–29.99, 60.00–79.99 and 87.00–89.99: "25.10" passes,
     * "30.00" fails. refreshConnectionState turns this into encryptionEnabled.
     */
    public static boolean isSupportedEcrVersion(String version) {
        try {
            Double ver = Double.parseDouble(version);
            if ((ver >= 22.00 && ver <= 29.99) || (ver >= 60.00 && ver <= 79.99) || (ver >= 87.00 && ver <= 89.99)) {
                return true;
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * Writes two table entries for each of the first len bytes, separated by commas, and removes
     * the trailing comma: {0x12, 0x34} gives "12,34". A null array or len <= 0 returns null.
     */
    public static StringBuffer toHexString(byte[] b, int len) {
        if (b == null || len <= 0) {
            return null;
        }
        String[] hexStr = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "", "", "", ""};

        StringBuffer sb = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            // (b & 240) >>> 4 takes the high four bits; the & 15 keeps the index within 0..15
            // after the cast to byte.
            sb.append(hexStr[(byte) ((b[i] & 240) >>> 4) & 15]);
            sb.append(hexStr[(byte) (b[i] & 15)]);
            sb.append(",");
        }
        sb.delete(sb.length() - 1, sb.length());
        return sb;
    }

    /**
     * Shared by every call to formatDateWithSeconds; it steps 1, 2, … 59 and then wraps to 0.
     */
    public static int secondCounter = 0;

    /**
     * Parses a ten-digit yyMMddHHmm timestamp, sets its seconds to the next secondCounter value
     * and formats it with outputFormat, so up to 60 calls within one minute get different seconds.
     * Example: 12:30 on the first call becomes 12:30:01. Text that does not parse gives "" and
     * leaves the counter unchanged.
     */
    public static String formatDateWithSeconds(String timestamp, String outputFormat) {
        String res = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmm");
        try {
            Date dat = formatter.parse(timestamp);
            secondCounter++;
            if (secondCounter == 60) secondCounter = 0;
            dat.setSeconds(secondCounter);
            SimpleDateFormat formatOut = new SimpleDateFormat(outputFormat);
            res = formatOut.format(dat);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Stores the two flags for stopServers, then starts the port-6000 message server when bridge
     * is set and the port-6002 status server when task is set, each with its listener. A 200 ms
     * pause follows when either started. Each call overwrites both flags, so after a call with
     * false, false stopServers closes nothing.
     */
    public void startServers(boolean bridge, boolean task) {

        serverStartRequested = bridge;
        taskStartRequested = task;

        if (bridge) {
            startMessageServer();
            bridgeServer.handleEvent(bridgeListener);
        }

        if (taskStartRequested) {
            startStatusServer();
            getServerTask().handleEvent(serverListener);
        }
        if (serverStartRequested || taskStartRequested) {
            try {
                Thread.sleep(200);
            } catch (
                    InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes only what the last startServers opened and clears each flag, so a second call does
     * nothing.
     */
    public void stopServers() {
        if (serverStartRequested) {
            try {
                closeServerConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serverStartRequested = false;
        }

        if (taskStartRequested) {
            try {
                closeDynamicBridge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            taskStartRequested = false;
        }
    }

    /**
     * Asks the service for a dynamic bridge on port 6000, then runs a TcpNetworkTask on the same
     * port on the thread-pool executor. Without a service only the bridge is skipped; the task
     * still starts.
     */
    @SuppressLint("NewApi")
    public void startMessageServer() {
        if (pclService != null) {

            Logger.log("MPOS_LITE_SDK", "Creazione DynamicBridge");
            pclService.addDynamicBridge(6000, 1);
        }
        Logger.log("MPOS_LITE_SDK", "Avvio task Server");
        try {
            bridgeServer = new TcpNetworkTask(6000, 255, 10, true);
            bridgeServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as startMessageServer for port 6002; the task is kept through setServerTask, so
     * closeDynamicBridge can close it.
     */
    @SuppressLint("NewApi")
    public void startStatusServer() {
        if (pclService != null) {

            Logger.log("MPOS_LITE_SDK", "Opening DynamicBridge STATUS_MSG");

            pclService.addDynamicBridge(6002, 1);

        }
        Logger.log("MPOS_LITE_SDK", "Avvio task Server STATUS_MSG");
        try {
            setServerTask(new TcpNetworkTask(6002, 255, 10, true));
            getServerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TcpNetworkTask getServerTask() {
        return serverTask;
    }

    /**
     * Closes the streams of the port-6000 task; nothing happens without a service, and a
     * bridgeServer that never started throws inside the try, where the error is printed.
     */
    public void closeServerConnection() {
        if (pclService != null) {

            Logger.log("MPOS_LITE_SDK", "Chiudo connessione Server");

            try {
                bridgeServer.closeStreams();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // Comandi

    public TerminalInfo requestConfig() {
        // Sends command 36 with '1' (logged as "Select GT") while only the status server on port
        // 6002 runs, waits for the reply, stops the servers and parses it. Result code 9 when the
        // server is down or stops or the send fails.
        int[] len = new int[1];
        byte[] inbound = new byte[255];
        TerminalInfo response = new TerminalInfo();
        if (!isServerRunning()) {
            response.resultCode = 9;
            return response;
        }

        responseReceived = false;
        startServers(false, true);

        if (!sendMessage(new byte[]{0x1a, 36, '1'})) {
            postCloseConnections();
            response.resultCode = 9;
        } else {

            while (true) {
                if (responseReceived) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isServerRunning()) {
                    response.resultCode = 9;
                    stopServers();
                    return response;
                }
                receiveMessage(inbound, len);
            }

            stopServers();
            response.parse(inbound);
            // A device id of 16 characters keeps only its last 12; the first four are dropped.
            if (response.deviceId != null && response.deviceId.length() == 16) {
                response.deviceId = response.deviceId.substring(4, 16);
            }
        }

        return response;
    }

    /**
     * Same exchange as requestConfig with '0' as the third byte and no server started;
     * requestTerminalData calls it for the device id.
     */
    public TerminalInfo requestTerminalInfo() {
        byte[] inbound = new byte[255];
        int[] len = new int[1];
        TerminalInfo info = new TerminalInfo();

        if (!isServerRunning()) {
            info.resultCode = 9;
            return info;
        }

        responseReceived = false;

        if (!sendMessage(new byte[]{0x1a, 36, '0'})) {
            postCloseConnections();
            info.resultCode = 9;
        } else {

            while (true) {
                if (responseReceived) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (!isServerRunning()) {
                    info.resultCode = 9;
                    return info;
                }
                receiveMessage(inbound, len);
            }

            info.parse(inbound);
            if (info.deviceId != null && info.deviceId.length() == 16) {
                info.deviceId = info.deviceId.substring(4, 16);
            }
        }
        return info;
    }

    /**
     * Sends command 80 and returns 0 when bytes 2 and 3 of the reply are both '0', 1 for any other
     * reply, and 9 when the server is down or stops or the send fails.
     */
    public int checkResponseCode() {
        int ret = 0;
        if (!isServerRunning()) {
            return 9;
        }
        responseReceived = false;

        byte[] msg = new byte[255];
        int[] len = new int[1];
        byte[] msgToSend = new byte[]{0x1a, 80};
        if (!sendMessage(msgToSend)) {
            postCloseConnections();
            ret = 9;
        } else {
            while (true) {
                if (responseReceived) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isServerRunning()) {
                    ret = 9;
                    break;
                }
                receiveMessage(msg, len);
            }

            // ret is 0 or 9 here; a 9 from a stopped server is kept, since the reply test applies
            // only when ret is 0.
            int resp = ret;
            if (ret == 0 && !(msg[2] == '0' && msg[3] == '0')) {
                resp = 1;
            }
            ret = resp;
        }
        return ret;
    }

    /**
     * Fetches the device id with requestTerminalInfo, then sends command 11 (logged as "Close
     * Session") and parses the reply together with that id. The result code of the first call is
     * not checked, so parse gets whatever deviceId it left.
     */
    public TransactionData requestTerminalData() {
        byte[] inbound = new byte[255];
        int[] len = new int[1];
        TransactionData tr = new TransactionData();

        if (!isServerRunning()) {
            tr.resultCode = 9;
            return tr;
        }

        TerminalInfo tInfo = requestTerminalInfo();

        responseReceived = false;

        if (!sendMessage(new byte[]{0x1a, 11})) {
            postCloseConnections();
            tr.resultCode = 9;
        } else {

            while (true) {
                if (responseReceived) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (!isServerRunning()) {
                    tr.resultCode = 9;
                    return tr;
                }
                receiveMessage(inbound, len);
            }

            tr.parse(inbound, tInfo.deviceId);
            // pan and authCode are trimmed like deviceId: 16 characters become their last 12.
            if (tr.pan != null) {
                if (tr.pan.length() == 16) {
                    tr.pan = tr.pan.substring(4, 16);
                }
            }

            if (tr.authCode != null) {
                if (tr.authCode.length() == 16) {
                    tr.authCode = tr.authCode.substring(4, 16);
                }
            }
        }
        return tr;
    }

    /**
     * A non-empty LOGIN makes prepareSession, checkForUpdates, configureTerminal, startTerminal
     * and checkMerchantConfig refuse work; pairTerminal writes it back empty on each path that
     * gets a reply from the server.
     */
    public final void saveLogin(String value) {
        PreferenceStore.getInstance(context).writeString("LOGIN", value);
    }


    /**
     * Delegates pairing with the companion at addr to PclUtilities, using this package and the
     * pairing file name, and returns its code unchanged.
     */
    public int activateCompanion(String addr) {
        int ret = new PclUtilities(context, packageName, pairingFileName).ActivateCompanion(addr, false);
        return ret;
    }

    /**
     * Loads the stored ticket of the given type for termid into lines. Returns 2 when termid is
     * null or not 8 characters long, 97 when it is not the stored Termid, 4 for a type outside
     * 1–8, 26 or 0 according to the store's last code, and 1 otherwise.
     */
    public int loadDocument(int type, String termid, StringBuilder lines) {
        int code = 1;

        if (termid == null || termid.length() != 8) {
            return 2;
        }

        String termId = PreferenceStore.getInstance(context).readString("Termid");
        if (!termId.equals(termid)) {
            return 97;
        }

        String codeType = String.valueOf(type);
        // type is tested through its decimal text, which lets exactly the values 1 to 8 through.
        if (!codeType.equals("1") && !codeType.equals("2") &&
                !codeType.equals("3") && !codeType.equals("4") &&
                !codeType.equals("5") && !codeType.equals("6") &&
                !codeType.equals("7") && !codeType.equals("8")) {

            code = 4;
        } else {

            try {
                TicketStore tr = TicketStore.getInstance(context);
                String xmlTicket = tr.getTicketXml(codeType, termid);

                String lastCode = tr.getLastCode();
                // The last code is read after getTicketXml, so it describes that lookup.
                if ("26".equals(lastCode)) {
                    lines.delete(0, lines.length());
                    lines.append("");
                    code = 26;
                } else if ("11".equals(lastCode)) {
                    // Keeps the text before the first <SQL> tag, closes the document_class element
                    // and appends ",END"; a ticket with no <SQL> tag is kept whole.
                    String[] sql = xmlTicket.split("<SQL>");
                    xmlTicket = sql[0];
                    xmlTicket += "</document_class>";
                    xmlTicket += "," + "END";
                    lines.delete(0, lines.length());
                    lines.append(xmlTicket);
                    code = 0;
                } else {
                    // Any other last code empties lines and keeps the code at 1.
                    lines.delete(0, lines.length());
                    lines.append("");
                }
            } catch (Exception e) {
                // An exception keeps code 1; thrown by the lookup or the split, it comes before
                // lines is changed.
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Stores data under fileName for terminal tid. Returns 2 when tid is null or not 8 characters
     * long, 97 when it differs from the stored Termid, 0 when the store succeeds and 1 when it
     * fails.
     */
    public int writeOperationFile(String tid, String fileName, String data) {
        if (tid == null || tid.length() != 8) {
            return 2;
        }
        String termId = PreferenceStore.getInstance(context).readString("Termid");
        if (!termId.equals(tid)) {
            return 97;
        }
        boolean res = TicketStore.getInstance(context).store(data, fileName, tid);
        if (res) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns an empty NameResult unless termId matches the stored terminal and neither LOGIN nor
     * shared_post_first_dll is set; otherwise it rewrites the host in MERCHANT_CONF and asks the
     * server to activate the name for termId.
     */
    public NameResult checkMerchantConfig(String termId) {
        NameResult name = new NameResult();
        String terminalId = getTermId();
        if (!terminalId.equals(termId)) {
            return name;
        }

        String login = PreferenceStore.getInstance(context).readString("LOGIN");
        String firstDll = PreferenceStore.getInstance(context).readString("shared_post_first_dll");

        if (!login.equals("")) {
            return name;
        } else {
            if (!firstDll.equals("")) {
                return name;
            } else {
                String url = PreferenceStore.getInstance(context).readString("MERCHANT_CONF");
                // replaceAll takes a regular expression, so each dot in the pattern matches any
                // character.
                String urlSave = url.replaceAll("ims.ingenico", "mpos.ingenico");
                SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
                ed.putString("MERCHANT_CONF", urlSave);

                ResponseHandler helper = TransactionHelper.create(urlSave);
                NameResult nameResult = helper.activateBarcode(context, urlSave, new TerminalIdRequest(termId));

                return nameResult;
            }
        }
    }

    /**
     * Returns the value saveMerchantIds stored from pairTerminal's id argument.
     */
    public String getVatNumber() {
        return PreferenceStore.getInstance(context).readString("PartitaIVA");
    }

    /**
     * Returns the value saveMerchantIds stored from pairTerminal's slot argument.
     */
    public String getOperatorId() {
        return PreferenceStore.getInstance(context).readString("USER2");
    }

    /**
     * Returns the terminal id written by saveTerminalInfo.
     */
    public String getTermId() {
        return PreferenceStore.getInstance(context).readString("Termid");
    }

    /**
     * Returns the seventh URL field that saveTerminalInfo stored.
     */
    public String getBrand() {
        return PreferenceStore.getInstance(context).readString("PREFS_KEY_BRAND");
    }

    /**
     * Delegates to TransactionManager: true while it holds pending transactions.
     */
    public boolean isLinkActive() {
        return TransactionManager.getInstance(context).hasPendingTransactions();
    }

    /**
     * Delegates to TransactionManager: true while it holds no rejected transactions.
     */
    public boolean isNetworkReady() {
        return TransactionManager.getInstance(context).hasNoRejectedTransactions();
    }

    /**
     * Asks the transaction server for terminal updates. Returns 95 when shared_post_first_dll is
     * set and 99 when LOGIN is set, checked in that order; otherwise returns the helper's code, 2
     * when the call throws, or 0 when no terminal id is stored.
     */
    public int checkForUpdates() {

        ResponseHandler helper;

        String login = PreferenceStore.getInstance(context).readString("LOGIN");
        String firstDll = PreferenceStore.getInstance(context).readString("shared_post_first_dll");
        if (!firstDll.equals("")) {
            return 95;
        } else {
            if (!login.equals("")) {
                return 99;
            }
        }


        int code = 2;
        String termid = PreferenceStore.getInstance(context).readString("Termid");
        String urlTransaction = PreferenceStore.getInstance(context).readString("TRX");
        // The rewrites run in order and are idempotent: an already rewritten URL passes unchanged,
        // and "http:" never matches inside "https:" because the colon must follow "http" directly.
        String urlSave = urlTransaction.replaceAll("http://ims.ingenico", "https://mpos.ingenico");
        urlSave = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");
        urlSave = urlSave.replaceAll("http:", "https:");
        urlSave = urlSave.replaceAll("https://ims.ingenico", "https://mpos.ingenico");
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("TRX", urlSave);

        if (debugLog) {
            Logger.log("checkTmlUpdates termid:" + termid);
        }
        if (debugLog) {
            Logger.log("checkTmlUpdates url:" + urlSave);
        }
        // urlSave comes from replaceAll and cannot be null, so this test only tells whether termid
        // is present.
        if (termid != null && urlSave != null) {

            try {
                helper = TransactionHelper.create(urlSave);
                code = helper.configureTerminal(context, urlSave, termid);

            } catch (Exception e) {
                if (debugLog) {
                    Logger.log("checkUpdate Exception" + e.getMessage());
                }
                code = 2;
            }
        } else {
            code = 0;
        }
        return code;
    }

    /**
     * Sends the stored TMS address settings to the terminal, then triggers a service update.
     * Returns 9 when the server is down, 99 when LOGIN is set and 95 when shared_post_first_dll is
     * set, checked in that order; otherwise 0 or 1 from the update call alone.
     */
    public int configureTerminal() {

        if (!isServerRunning()) {
            return 9;
        }

        String login = PreferenceStore.getInstance(context).readString("LOGIN");
        String firstDll = PreferenceStore.getInstance(context).readString("shared_post_first_dll");
        if (!login.equals("")) {
            return 99;
        } else {
            if (!firstDll.equals("")) {
                return 95;
            }
        }

        String sslFlag = PreferenceStore.getInstance(context).readString("SSLFLAG");
        String ip = PreferenceStore.getInstance(context).readString("IPURL");
        String port = PreferenceStore.getInstance(context).readString("Porta");
        String mid = PreferenceStore.getInstance(context).readString("Identifier");
        String sslProfile = PreferenceStore.getInstance(context).readString("SSLProfile");

        int ret = 0;

        // prepareSession runs for its effect on ecrVersion; its result is kept in statusCode and
        // does not stop this method.
        statusCode = prepareSession();

        // From version 13.01 the settings go to the terminal as a frame through sendIpConfig;
        // older or unparsable versions use the service's tmsWriteParam.
        if (supportsDynamicBridge(ecrVersion)) {

            if (ip != null && ip.length() > 0) {
                if (port != null && port.length() > 0) {
                    ret = sendIpConfig(ip, port, mid, sslProfile, sslFlag);
                }
            }

        } else {

            if (ip != null && ip.length() > 0) {
                if (port != null && port.length() > 0) {
                    // With sslFlag "1" the mid is sent when present and null when empty; without
                    // it an empty mid is sent.
                    if (sslFlag != null && sslFlag.equals("1")) {
                        if (mid != null && mid.length() > 0) {
                            ret = writeTmsParams(ip, port, mid, sslProfile);
                        } else {
                            ret = writeTmsParams(ip, port, null, sslProfile);
                        }
                    } else {
                        ret = writeTmsParams(ip, port, "", sslProfile);
                    }
                }
            }
        }

        if (debugLog) {
            Logger.log("Call setTmsParameters result " + ret);
        }
        // ret stays 0 when no address or port is stored, so the stored settings are cleared in
        // that case too.
        if (ret == 0) {
            SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
            ed.putString("SSLFLAG", "");
            ed.putString("IPURL", "");
            ed.putString("Porta", "");
            ed.putString("Identifier", "");
            ed.putString("SSLProfile", "");
            ed.putString("Messaggio", "");
            ed.commit();
        }

        // The return value depends on the update call, not on ret: 0 when doUpdate returns true
        // and resp[0] is 0, else 1.
        byte[] resp = new byte[4];

        if (sendUpdateMessage(resp) && resp[0] == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Builds a 220-byte frame with command 0x50 (80, logged as "TMS parametri update") from the
     * address settings, sends it and waits for the reply. Returns 0 when reply bytes 2 and 3 are
     * '0', 1 for any other reply, and 9 when the server is down or stops or the send fails.
     */
    public final int sendIpConfig(String ip, String port, String mid, String sslProfile, String sslFlag) {

        if (!isServerRunning()) {
            return 9;
        }

        responseReceived = false;

        int[] len = new int[1];
        byte[] inbound = new byte[250];
        byte[] message = new byte[220];


        message[0] = (byte) 0x1a;            //Command
        message[1] = (byte) 0x50;                                        // "P" cmd
        String selectedMid = "";
        // Byte 2 is '1' only for sslFlag "1", and only then is mid sent; otherwise selectedMid
        // stays empty and the mid field is filled with spaces.
        if (sslFlag != null) {

            if (sslFlag.equals("1")) {
                message[2] = (byte) 49;
                selectedMid = mid;
            } else {
                message[2] = (byte) 48;
            }
        } else {
            message[2] = (byte) 48;
        }

        // The address fills bytes 3 to 29, padded with spaces; an address longer than 27 bytes
        // runs into the next fields, and the fill then throws IllegalArgumentException because its
        // start index passes its end.
        System.arraycopy(ip.getBytes(), 0, message, 3, ip.getBytes().length);
        Arrays.fill(message, 3 + ip.getBytes().length, 3 + 27, (byte) 0x20);

        // The port becomes five zero-padded digits at bytes 30 to 34, so "443" is sent as "00443";
        // a non-numeric port throws NumberFormatException.
        String str = String.format(Locale.getDefault(), "%05d", Integer.parseInt(port));
        System.arraycopy(str.getBytes(), 0, message, 30, 5);

        // Byte 35 is '3'; bytes 36 to 45 carry sslProfile, padded with spaces to 10 bytes, and a
        // null sslProfile throws NullPointerException.
        message[35] = (byte) 51;

        System.arraycopy(sslProfile.getBytes(), 0, message, 36, sslProfile.getBytes().length);
        Arrays.fill(message, 36 + sslProfile.getBytes().length, 36 + 10, (byte) 0x20);

        // The mid starts at byte 46 and spaces pad it up to byte 54; with sslFlag "1" and a null
        // mid the whole field is spaces.
        int midEnd = 36 + 10;
        if (selectedMid != null) {
            System.arraycopy(selectedMid.getBytes(), 0, message, 46, selectedMid.getBytes().length);
            midEnd = 36 + 10 + selectedMid.getBytes().length;
        }
        Arrays.fill(message, midEnd, 36 + 19, (byte) 0x20);
        // Bytes 55 to 57 are '1', '0', '1'; bytes 58 to 219 stay zero and are sent as well.
        message[55] = (byte) 49;
        message[56] = (byte) 48;
        message[57] = (byte) 49;

        if (!sendMessage(message)) {
            postCloseConnections();
            return 9;
        }
        while (true) {
            if (responseReceived) {
                break;
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!isServerRunning()) {
                return 9;
            }
            receiveMessage(inbound, len);
        }
        // Reply bytes 2 and 3 both '0' mean success.
        int ret = (inbound[2] == '0' && inbound[3] == '0') ? 0 : 1;
        return ret;
    }

    /**
     * Writes the TMS settings through the service's tmsWriteParam: 0 when it returns true, 1 when
     * it returns false or no service is bound, 9 when the server is down.
     */
    public final int writeTmsParams(String ip, String port, String mid, String sslProfile) {
        byte[] resp = new byte[4];
        if (!isServerRunning()) {
            return 9;
        }

        boolean res;

        if (pclService != null) {
            res = pclService.tmsWriteParam(ip, port, mid, sslProfile, resp);
        } else {
            res = false;
        }
        if (res) {
            return 0;
        }
        return 1;
    }


    /**
     * Strips leading zeros from amount before storing it: "000150" becomes "150", and "000" or ""
     * becomes "".
     */
    public final void savePreAuth(String code, String amount, String currency) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        int i = 0;
        while (i < amount.length() && amount.charAt(i) == '0') {
            i++;
        }
        String amountM = amount.substring(i, amount.length());
        ed.putString("PreAuthCode", code);
        ed.putString("PreAuthAmount", amountM);
        ed.putString("Currency", currency);
        ed.commit();
    }

    /**
     * executePayment and requestOperationResult clear this after a reply, and
     * clearTransactionPrefs blanks it.
     */
    public final void saveOperationType(String value) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("OperationType", value);
        ed.commit();
    }

    /**
     * Hashes the amount text followed by getK() with SHA-1 and returns 40 lower-case hex digits;
     * %040x restores the leading zeros that BigInteger drops. Any failure returns "".
     */
    public final String sha1WithKey(String PreAuthAmount) {
        String comparedAmount = "";
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA-1");
            hash.reset();
            String key = PreAuthAmount + getK();
            hash.update(key.getBytes("utf8"));
            byte[] digest = hash.digest();
            comparedAmount = String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comparedAmount;
    }

    /**
     * When expectedHash is null or empty, every amount passes. Otherwise the hash of
     * String.valueOf(amount) must match, so the expected hash has to be built from Java's double
     * text: 12.50 is hashed as "12.5".
     */
    public final boolean isAmountHashValid(double amount) {
        if (expectedHash != null && expectedHash.length() != 0) {
            String comparedAmount = sha1WithKey(String.valueOf(amount));
            if (!expectedHash.equals(comparedAmount)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * %13.2f right-aligns the value in 13 characters with the default locale's decimal separator:
     * 12.5 gives eight spaces followed by "12.50", or "12,50" in a locale that uses a comma.
     */
    public final String formatAmount(Double value) {
        String finalAmount = String.format("%13.2f", value);
        return finalAmount;
    }

    /**
     * Two decimals with each dot replaced by a comma, so 12.5 becomes "12,50"; the escaped dot
     * makes the pattern a literal dot.
     */
    public final String formatAmountTrimmed(Double value) {
        String amountM = String.format("%.2f", value).replaceAll("\\.", ",");
        return amountM;
    }

    /**
     * Stores the comma form under the fixed key and the padded form under Amount; executePayment
     * passes formatAmountTrimmed and formatAmount of the same amount.
     */
    public final void savePrefPair(String s, String formattedAmount) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("gFze9u4YAF4TBbgh", s);
        ed.putString("Amount", formattedAmount);
        ed.commit();
    }

    /**
     * Queries the status up to three times, 300 ms apart, until a response code arrives, then
     * sends command 72 only to terminals whose model contains SMART with a version above 11.91, or
     * LINK with a version above 41.91; other terminals get 0 and nothing is sent. Reply byte 3 '1'
     * to '4' maps to 4 to 7, anything else to 0; 9 on send failure or server stop.
     */
    public int sendPaymentRequest(String transactionType, String cashRequest, String preauthCode, String
            merchantId, String merchantName, String operatorId, String loyaltyCardNumber, String
            dcc, String amount, String transactionId, String sessionToken, String buyerLanguage) {

        int ret = 0;

        byte[] response;
        byte[] msgToSend;
        int[] len = new int[1];
        msgToSend = new byte[300];
        response = new byte[255];

        PosResponse posResponse;
        int count = 1;
        posResponse = receiveStatusMessage(false);

        while (posResponse.responseCode == null && count < 3) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            posResponse = receiveStatusMessage(false);
            count++;
        }

        // The model is upper-cased, so the match ignores case; && binds tighter than ||, so each
        // version limit belongs to its own model. A null model or an unparsable version throws out
        // of this method.
        if (posResponse.model.toUpperCase().contains("SMART") && Double.parseDouble(posResponse.version) > 11.91 ||
                posResponse.model.toUpperCase().contains("LINK") && Double.parseDouble(posResponse.version) > 41.91) {

            responseReceived = false;

            msgToSend[0] = (byte) 26;
            msgToSend[1] = (byte) 72;
            msgToSend[2] = (byte) 0x35;

            // Flag bytes: byte 3 is '6' when cashRequest is "1" and '5' otherwise; byte 4 is '1'
            // when preauthCode is "1" and '0' otherwise.
            if (cashRequest.equals("1")) msgToSend[3] = (byte) 0x36;
            else msgToSend[3] = (byte) 0x35;

            if (preauthCode.equals("1")) msgToSend[4] = (byte) 0x31;
            else msgToSend[4] = (byte) 0x30;

            // String.format("%32.0s", 32) yields 32 spaces: precision 0 empties the text and the
            // width pads it, so the field is filled with spaces after the copied bytes.
            String formattedMerchantId = String.format("%32.0s", 32);
            byte[] temp = formattedMerchantId.getBytes();
            byte[] merchantIdBytes = merchantId.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(merchantIdBytes, 0, temp, 0, merchantIdBytes.length);
            System.arraycopy(temp, 0, msgToSend, 5, temp.length);

            byte[] merchantNameBytes = merchantName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(merchantNameBytes, 0, msgToSend, 31, merchantNameBytes.length);
            byte[] sessionTokenBytes = sessionToken.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(sessionTokenBytes, 0, msgToSend, 36, sessionTokenBytes.length);
            msgToSend[38] = (byte) 0x35;

            if (loyaltyCardNumber.equals("1")) msgToSend[39] = (byte) 0x36;
            else msgToSend[39] = (byte) 0x35;

            if (dcc.equals("1")) msgToSend[40] = (byte) 0x31;
            else msgToSend[40] = (byte) 0x30;

            temp = String.format("%32.0s", 32).getBytes();
            byte[] amountBytes = amount.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(amountBytes, 0, temp, 0, amountBytes.length);
            System.arraycopy(temp, 0, msgToSend, 41, temp.length);

            byte[] transactionIdBytes = transactionId.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(transactionIdBytes, 0, msgToSend, 67, transactionIdBytes.length);
            byte[] buyerLanguageBytes = buyerLanguage.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(buyerLanguageBytes, 0, msgToSend, 72, buyerLanguageBytes.length);
            msgToSend[72 + 2] = (byte) 0x20;

            responseReceived = false;

            // The whole 300-byte buffer is sent, zero bytes after the last field included.
            if (!sendMessage(msgToSend)) {
                postCloseConnections();
                return 9;
            }
        } else {
            return ret;
        }

        while (!responseReceived) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!isServerRunning()) {
                return 9;
            }
            receiveMessage(response, len);
        }
        // Reply byte 3 is the outcome: '1' to '4' give 4 to 7; any other value returns 0.
        switch (response[3]) {
            case 49:
                return 4;
            case 50:
                return 5;
            case 51:
                return 6;
            case 52:
                return 7;
            default:
                break;
        }
        return ret;
    }

    /**
     * Rebuilds the last transaction from preferences only while shared_status_complete is true,
     * and returns null otherwise. resultCode is 20 when Result holds any text, which
     * saveTransaction writes as "KO" for result 20, and 0 otherwise.
     */
    public TransactionInfo loadTransactionInfo() {
        TransactionInfo info = new TransactionInfo();
        if (PreferenceStore.getInstance(context).readBoolean("shared_status_complete")) {
            info.timestamp = PreferenceStore.getInstance(context).readString("Timestamp");
            info.merchantId = PreferenceStore.getInstance(context).readString("MerchantID");
            info.transactionType = PreferenceStore.getInstance(context).readString("transType");

            info.acquirerId = PreferenceStore.getInstance(context).readString("AcquirerID");
            info.operationNumber = PreferenceStore.getInstance(context).readString("OperationNumber");
            info.terminalId = PreferenceStore.getInstance(context).readString("Termid");
            info.pan = PreferenceStore.getInstance(context).readString("PAN");
            info.stan = PreferenceStore.getInstance(context).readString("STAN");
            info.authorizationNumber = PreferenceStore.getInstance(context).readString("AuthorizationNumber");
            info.receiptFlag = PreferenceStore.getInstance(context).readString("CVM");

            info.firstLine = PreferenceStore.getInstance(context).readString("PREFS_KEY_FIRST_LINE");
            info.secondLine = PreferenceStore.getInstance(context).readString("PREFS_KEY_SECOND_LINE");
            info.resultCode = (!PreferenceStore.getInstance(context).readString("Result").equals("") ? 20 : 0);

        } else {
            info = null;
        }
        return info;
    }

    /**
     * Uploads the last transaction with the cardholder's signature and the extra fields. Returns 3
     * when no transaction is stored and operationDone is clear; otherwise it stores the extras,
     * clears operationDone, uploads, and returns the upload result after clearing the stored
     * transaction.
     */
    public int completeTransaction(RequestParams cardholder, OperationDetails details, ReceiptData extras) {
        if (loadTransactionInfo() == null && !operationDone) {
            return 3;
        }
        SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
        String email = cardholder.getEmail();
        String mobile = cardholder.getMobile();
        byte[] signature = cardholder.signature;
        String latitude = details.getLatitude();
        String longitude = details.getLongitude();
        String barcode = details.getBarcode();
        String memo = details.getMemo();
        String field1 = extras.getField1();
        String field2 = extras.getField2();
        String field3 = extras.getField3();
        String field4 = extras.getField4();
        String field5 = extras.getField5();
        String field6 = extras.getField6();
        String field7 = extras.getField7();
        String field8 = extras.getField8();
        String field9 = extras.getField9();
        String field10 = extras.getField10();
        String smartModel;
        try {
            // Device description in the form "@Android@<release>@<manufacturer>@<model>@"; on
            // failure the fields are left empty between the markers.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            smartModel = "@Android@" + release + "@" + manufacturer + "@" + model + "@";
        } catch (Exception e) {
            e.printStackTrace();
            smartModel = "@Android@@@@";
        }
        if (debugLog) {
            Logger.log(" CHEmail:" + email + "\nCHMobile:" + mobile
                    + "\n CHSignature:" + signature + "\n Latitudine:" + latitude
                    + "\n Longitudine:" + longitude + "\n Barcode:" + barcode
                    + "\n MemoMail:" + memo + " Filed1:" + field1 + " Filed2:"
                    + field2 + " Filed3:" + field3 + " Filed4:" + field4
                    + " Filed5:" + field5 + " Filed6:" + field6 + "Model:"
                    + smartModel);
        }
        saveTransactionExtras(email, mobile, latitude, longitude, barcode, memo, field1, field2, field3, field4,
                field5, field6, field7, field8, field9, field10, "", "", "", "", smartModel);
        // Clearing operationDone here is what lets prepareSession return something other than 98
        // again.
        operationDone = false;
        String signatureData = "";
        String timestamp = preferences.getString("Timestamp", "");
        String termId = preferences.getString("Termid", "");
        // Signature and receipt share the id "<timestamp>.<termid>" taken from the stored
        // transaction.
        String signatureId = timestamp + "." + termId + "";
        String receiptId = timestamp + "." + termId + "";
        // ISO-8859-1 maps each byte to exactly one char, so every signature byte is kept in the
        // string.
        try {
            signatureData = new String(signature, "ISO-8859-1");
        } catch (Exception e) {
            // the signature stays empty
        }
        TransactionManager.TransactionRecord upload = TransactionManager.getInstance(context)
                .createTransaction(signatureId, signatureData, receiptId,
                        TicketXmlBuilder.getInstance(context).buildXml());
        String urlTransaction = PreferenceStore.getInstance(context).readString("TRX");
        String urlSave = urlTransaction.replaceAll("ims.ingenico", "mpos.ingenico");
        urlSave = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");
        PreferenceStore.getInstance(context).getPreferences().edit().putString("TRX", urlSave);
        // Uploads this record; only a result of 0 goes on to send the older pending transactions.
        int result = upload.upload(context, urlSave);
        if (result == 0) {
            TransactionManager.getInstance(context).uploadPendingTransactions();
        }
        // The stored transaction is cleared whatever the upload result, so loadTransactionInfo
        // returns null afterwards either way.
        clearTransactionPrefs();
        return result;
    }

    /**
     * Writes the cardholder contacts, the location, the memo and the ten extra fields to
     * preferences in one commit; completeTransaction calls it before building the upload.
     */
    public final void saveTransactionExtras(String email, String mobile, String latitude, String longitude,
            String barcode, String memo, String field1, String field2, String field3, String field4, String field5,
            String field6, String field7, String field8, String field9, String field10, String reserved1,
            String reserved2, String reserved3, String reserved4, String smartModel) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("MailCardholder", email);
        ed.putString("Mobile", mobile);
        ed.putString("GpsLatitude", latitude);
        ed.putString("GpsLongitudine", longitude);
        ed.putString("Barcode", barcode);
        ed.putString("MemoMail", memo);
        ed.putString("InfoAgg1", field1);
        ed.putString("InfoAgg2", field2);
        ed.putString("InfoAgg3", field3);
        ed.putString("InfoAgg4", field4);
        ed.putString("InfoAgg5", field5);
        ed.putString("InfoAgg6", field6);
        ed.putString("InfoAgg7", field7);
        ed.putString("InfoAgg8", field8);
        ed.putString("InfoAgg9", field9);
        ed.putString("InfoAgg10", field10);
        ed.putString("SmartModel", smartModel);
        ed.commit();
    }

    /**
     * Runs the terminal's start configuration and then the server-side setup. Returns 9 when the
     * server is down or stops or the send fails, 99 when LOGIN is set, 1 when the terminal refuses
     * or never reports "05", 0 after a successful configuration, and 3 for a failed image request
     * or any exception.
     */
    public int startTerminal(int device) {

        clearTransactionPrefs();

        String login = PreferenceStore.getInstance(context).readString("LOGIN");

        if (!isServerRunning()) {
            return 9;
        }

        if (!login.equals("")) {
            return 99;
        }
        byte[] msg = new byte[255];
        int[] len = new int[1];

        responseReceived = false;

        // Command 1 (logged as "StartConfiguration") carries the device number as its third byte:
        // device 2 sends {26, 1, 2}.
        byte[] message = new byte[]{26, (byte) 1, (byte) device};

        if (!sendMessage(message)) {
            postCloseConnections();
            return 9;
        }
        while (true) {
            if (responseReceived) {
                break;
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!isServerRunning()) {
                return 9;
            }
            receiveMessage(msg, len);
        }
        // Reply byte 3 '1' is a refusal, returned as 1 before any status query.
        if (msg[3] == '1') {
            return 1;
        }

        try {
            PosResponse posResponse;
            int count = 1;
            posResponse = receiveStatusMessage(true);
            // Up to three status queries, 300 ms apart, each closing the connections if its send
            // fails; a null response code throws here and ends in the final return of 3.
            while (!posResponse.responseCode.equals("05") && count < 3) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                posResponse = receiveStatusMessage(true);
                count++;
            }

            if ("05".equals(posResponse.responseCode)) {
                if (posResponse.responseCode.trim() != null && "05".equals(posResponse.responseCode.trim())) {

                    SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
                    String urlTransaction = PreferenceStore.getInstance(context).readString("TRX");
                    // Same idempotent host rewrite as checkForUpdates, applied to TRX and
                    // MERCHANT_CONF.
                    String urlSave = urlTransaction.replaceAll("ims.ingenico", "mpos.ingenico");
                    urlSave = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");

                    ed.putString("TRX", urlSave);

                    String urlMerchantConf = PreferenceStore.getInstance(context).readString("MERCHANT_CONF")
                            .replaceAll("ims.ingenico", "mpos.ingenico");
                    String urlConfig = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");
                    PreferenceStore.getInstance(context).getPreferences();
                    ed.putString("MERCHANT_CONF", urlMerchantConf);

                    // Flag 128 is PackageManager.GET_META_DATA; a missing package throws and leads
                    // to 3.
                    String versionApp = "" + context.getPackageManager().getPackageInfo(packageName, 128).versionName;

                    TerminalInfo2 startConfig = new TerminalInfo2(posResponse, versionApp, "");

                    ResponseHandler helper = TransactionHelper.create(urlConfig);
                    ImageResponse configResult = helper.requestImage(urlConfig, startConfig);

                    // An unsuccessful image reply skips this block and falls through to the final
                    // return of 3.
                    if (configResult.success) {

                        if (configResult.data != null) {

                            // The first 24 data bytes become three 8-byte ISO-8859-1 strings;
                            // copyOfRange pads with zero bytes when data is shorter than a range
                            // end, and throws when data is shorter than a range start, which ends
                            // in 3.
                            PreferenceStore.getInstance(context).writeString("shared_post_transaction_id_1", new String(Arrays.copyOfRange(configResult.data, 0, 8), "ISO-8859-1"));
                            PreferenceStore.getInstance(context).writeString("shared_post_transaction_id_2", new String(Arrays.copyOfRange(configResult.data, 8, 16), "ISO-8859-1"));
                            PreferenceStore.getInstance(context).writeString("shared_post_transaction_id_3", new String(Arrays.copyOfRange(configResult.data, 16, 24), "ISO-8859-1"));

                        }

                        TerminalIdRequest nameRequest = new TerminalIdRequest(getTermId());

                        helper = TransactionHelper.create(urlMerchantConf);
                        NameResult nameResult = helper.activateBarcode(context, urlMerchantConf, nameRequest);
                        NameResult.process(nameResult);

                        // Clearing shared_post_first_dll lifts the 95 block in prepareSession,
                        // checkForUpdates and configureTerminal.
                        PreferenceStore.getInstance(context).writeString("shared_post_first_dll", "");

                        Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig OK SEND DLL");
                        Date dateIn = new Date();
                        // Date(year, month, day) built from today's fields is local midnight, so
                        // the stored time marks the day rather than the moment.
                        Date dateNow = new Date(dateIn.getYear(), dateIn.getMonth(), dateIn.getDate());
                        PreferenceStore.getInstance(context).writeLong("prefs_key_dll_date_last_started", dateNow.getTime());
                        return 0;
                    }
                } else {
                    Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig KO SEND DLL");
                    return 1;
                }
            } else {
                Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartTerminal KO !05");
                return 1;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig KO 3");
        return 3;
    }

    /**
     * Activates the merchant with id and slot on the server, then writes the returned terminal id
     * and slot to the terminal. Returns 9 when the server is down or stops, 1 when the terminal
     * refuses, 2 for server status 161, 3 for other failures, and otherwise 0 or the result of the
     * follow-up payment request.
     */
    public int pairTerminal(String id, String slot) {
        clearTransactionPrefs();
        if (!isServerRunning()) {
            return 9;
        }
        ActivateResponseModel response = null;
        int code;

        String urlTransaction = PreferenceStore.getInstance(context).readString("TRX");
        String urlSave = urlTransaction.replaceAll("ims.ingenico", "mpos.ingenico");
        urlSave = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("TRX", urlSave);

        try {
            // Initialize merchant
            MessageRequest imsParameterRequest = new MessageRequest(id, slot);
            ResponseHandler helper = TransactionHelper.create(urlSave);
            // The status of the activation reply selects the path below; 160 is the only value
            // that leads on to the terminal.
            response = helper.activate(urlSave, imsParameterRequest);
            code = response.status;
        } catch (Exception e) {
            response = new ActivateResponseModel();
            // Any failure becomes 164, which the final branch maps to 3.
            code = 164;
        }

        if (code == 160) {
            // saveTerminalInfo overwrites TRX and the other URLs with the values just received.
            saveTerminalInfo(response);
            byte[] msg = new byte[255];
            int[] len = new int[1];
            responseReceived = false;
            // 32 spaces with the slot bytes copied over their start, so a short slot is padded
            // with spaces.
            byte[] appname = String.format("%32.0s", 32).getBytes();
            if (response.termId.length() < 8 && response.slot.length() < 20) {
                return 2;
            }

            byte[] tid = response.termId.getBytes(StandardCharsets.UTF_8);
            byte[] slotData = response.slot.getBytes(StandardCharsets.UTF_8);

            System.arraycopy(slotData, 0, appname, 0, slotData.length);

            byte[] message = new byte[30];
            message[0] = 0x1a;
            message[1] = (byte) 7;

            // Layout: two header bytes, the terminal id from byte 2, then 20 bytes of the padded
            // slot; 2 + 8 + 20 = 30, so an id of exactly 8 bytes fills the frame and a longer one
            // makes arraycopy throw.
            System.arraycopy(tid, 0, message, 2, tid.length);
            System.arraycopy(appname, 0, message, 2 + tid.length, 30 - 8 - 2);

            if (!sendMessage(message)) {
                postCloseConnections();
                return 9;
            }

            while (true) {
                if (responseReceived) {
                    break;
                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isServerRunning()) {
                    return 9;
                }
                receiveMessage(msg, len);
            }
            // Reply byte 3 '1' is a refusal; LOGIN is still cleared before returning 1.
            if (msg[3] == '1') {
                code = 1;
                saveLogin("");
                return code;
            }
            saveLogin("");
            saveMultiGtUser(id, slot, response.termId);
            // id and slot become PartitaIVA and USER2, read back by getVatNumber and
            // getOperatorId.
            saveMerchantIds(id, slot);
            // When the activation reply carries param13, its fields param13 to param24 are passed
            // in order to sendPaymentRequest, and that result is returned.
            if (response.param13 != null && response.param13.length() > 0) {

                // POS transaction
                code = sendPaymentRequest(response.param13, response.param14, response.param15, response.param16,
                        response.param17, response.param18, response.param19, response.param20, response.param21, response.param22, response.param23, response.param24);
            } else code = 0;
        } else {
            // Status 161 maps to 2; every other failure, 164 from an exception included, maps to
            // 3.
            if (code == 161) {
                code = 2;
            } else {
                code = 3;
            }
            saveLogin("");
        }
        return code;
    }

    public final void saveMerchantIds(String PartitaIVA, String USER2) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("PartitaIVA", PartitaIVA);
        ed.putString("USER2", USER2);
        ed.commit();
    }

    /**
     * apply() writes to disk asynchronously, unlike the commit() used elsewhere; the in-memory
     * values can be read at once.
     */
    public final void saveTerminalInfo(ActivateResponseModel response) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("Termid", response.termId);
        ed.putString("SLOT", response.slot);
        ed.putString("TRX", response.url1);
        ed.putString("URL2", response.url2);
        ed.putString("EMAIL", response.url3);
        ed.putString("REPORT", response.url4);
        ed.putString("URL5", response.url5);
        ed.putString("MERCHANT_CONF", response.url6);
        ed.putString("PREFS_KEY_BRAND", response.url7);
        ed.apply();
    }

    /**
     * Reports the terminal status, app version and device model and brand to the validation URL
     * and returns the helper's code; an exception returns 0.
     */
    @SuppressLint("MissingPermission")
    public int sendMacisValidation(String uri) {
        PosResponse pos = null;

        int code = 0;
        try {
            pos = receiveStatusMessage(true);

            // A terminal that reports no id is described with the stored Termid.
            if (pos.terminalId == null) {
                pos.terminalId = PreferenceStore.getInstance(context).readString("Termid");
            }

            String macisUrl = PreferenceStore.getInstance(context).readString("MacisValid");

            // The first call stores uri; later calls use the stored URL and ignore their argument.
            if (macisUrl.equals("")) {

                PreferenceStore.getInstance(context).writeString("MacisValid", uri);

            } else {
                uri = macisUrl;
            }

            String urlSave = uri.replaceAll("ims.ingenico", "mpos.ingenico");
            urlSave = urlSave.replaceAll("mpos.constriv", "mpostvb.constriv");
            SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
            ed.putString("MacisValid", urlSave);

            String versionApp = "" + context.getPackageManager().getPackageInfo(packageName, 128).versionName;
            String model = Build.MODEL;
            // Build fields may be null; they are replaced by "" before the request is built.
            model = model == null ? "" : model;
            String brand = Build.MANUFACTURER;
            brand = brand == null ? "" : brand;

            UpdateCheckRequest macisReq = new UpdateCheckRequest(pos, versionApp, "", model, brand);

            ResponseHandler helper = TransactionHelper.create(urlSave);
            code = helper.checkUpdates(context, urlSave, macisReq);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return code;
    }

    /**
     * Blanks the per-transaction values and sets shared_status_complete to false, so
     * loadTransactionInfo returns null; startTerminal and pairTerminal begin with this, and
     * completeTransaction ends with it.
     */
    public final void clearTransactionPrefs() {

        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("Result", "");
        ed.putString("OperationNumber", "");
        ed.putString("Timestamp", "");
        ed.putString("MerchantID", "");
        ed.putString("AcquirerID", "");
        ed.putString("OperationResult", "");
        ed.putString("BIN", "");
        ed.putString("PAN", "");
        ed.putString("STAN", "");
        ed.putString("AuthorizationNumber", "");
        ed.putString("ApplicationType", "");
        ed.putString("transType", "");
        ed.putString("OperationType", "");
        ed.putString("Ticket", "");
        ed.putString("CVM", "");
        ed.putString("MailCardholder", "");

        PreferenceStore.getInstance(context).writeBoolean("shared_status_complete", false);

        ed.commit();
    }

    /**
     * Sends command 5 (logged as "Reversal"), waits for the reply and parses it. Result code 9
     * when the server is down or stops or the send fails.
     */
    public QueryResult requestOperationStatus() {
        QueryResult status = new QueryResult();

        if (!isServerRunning()) {
            status.resultCode = 9;
            return status;
        }

        byte[] sbuf = new byte[255];
        int[] slen = new int[1];
        responseReceived = false;


        if (!sendMessage(new byte[]{0x1a, 5})) {
            postCloseConnections();
            status.resultCode = 9;
        } else {

            while (true) {
                if (responseReceived) {
                    break;

                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isServerRunning()) {
                    status.resultCode = 9;
                    return status;
                }
                receiveMessage(sbuf, slen);
            }

            status.parse(sbuf);
            // The display lines come from preferences, as saved by the last executePayment or
            // requestOperationResult.
            status.firstLine = PreferenceStore.getInstance(context).readString("PREFS_KEY_FIRST_LINE");
            status.secondLine = PreferenceStore.getInstance(context).readString("PREFS_KEY_SECOND_LINE");
        }

        return status;
    }

    /**
     * Rebuilds each value="…" attribute as a <Line Sign="0" Fr="n1"> element, escaping &, > and <
     * in the value. Example: value="a<b"/> becomes <Line Sign="0" Fr="n1" value="a&#60;b"/>. Every
     * value= must be followed by "/>", or substring throws.
     */
    public final String formatXmlLines(String xmlTicket) {
        String finalTicket = "";
        int start = 0;

        while (start != -1) {
            start = xmlTicket.indexOf("value=", start);
            if (start != -1) {
                int end = xmlTicket.indexOf("/>", start);
                int valueStart = start + "value=\"".length();
                int valueEnd = end - 1;
                // The value runs from after the opening quote to before the character in front of
                // "/>", which is its closing quote.
                String segment = xmlTicket.substring(valueStart, valueEnd);
                // & is escaped first, so the & inside the entities added on the next two lines is
                // not escaped again.
                segment = segment.replace("&", "&#38;");
                segment = segment.replace(">", "&#62;");
                segment = segment.replace("<", "&#60;");
                finalTicket += "<Line Sign=\"0\" Fr=\"n1\" value=\"" + segment + "\"/>";
                // Moving past "value=" makes the next search find the following attribute; a text
                // without one ends the loop.
                start += "value=".length();
            }
        }
        return finalTicket;
    }

    /**
     * Sends command 83 (logged as "Get Ticket") and collects the ticket chunk by chunk into a
     * 4096-byte buffer, then formats it with formatTicket. Status 9 when the server is down or the
     * send fails.
     */
    public TicketResult readTicket() {
        TicketResult ticketResult = new TicketResult();
        if (!isServerRunning()) {
            ticketResult.status = 9;
        } else {
            int count = 0;
            byte[] ticketBuffer = new byte[4096];
            byte[] msg = new byte[2048];
            int[] len = new int[1];
            responseReceived = false;
            // Reset so a ticket of which nothing arrives is reported with length 0.
            ticketLength = 0;

            // pclService is non-null here because isServerRunning just returned true.
            pclService.flushMessages();

            if (!sendMessage(new byte[]{0x1a, 83})) {
                postCloseConnections();
                ticketResult.status = 9;
            } else {

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (!isServerRunning()) {
                    // If the server stopped during the first pause, the result keeps its default
                    // status.
                    return ticketResult;

                } else {
                    boolean multi = false;
                    int ind = 0;
                    int received = 0;
                    while (true) {
                        // The empty-poll count restarts with each new chunk.
                        count = 0;
                        while (true) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            receiveMessage(msg, len);

                            if (len[0] == 0) {
                                // Before a multi-chunk ticket has started, up to about 300 empty
                                // polls 300 ms apart are waited out; after that, or on the first
                                // empty poll of a multi-chunk ticket, the ticket is closed with
                                // what arrived.
                                if (!multi && count <= 300) {
                                    System.out.println(count);
                                    count++;
                                    continue;
                                }
                            } else {

                                // The first chunk is copied whole, header included, because
                                // formatTicket copies the first five bytes as they are.
                                if (ind == 0) {

                                    Logger.log("MPOS_LITE_SDK", String.format("FIRST MSG_TICKET=%s ,len=%d", new String(msg, 0, len[0]), len[0]));

                                    int chunk = Math.min(len[0], ticketBuffer.length - received);
                                    System.arraycopy(msg, 0, ticketBuffer, received, chunk);

                                    // Byte 3 of the first chunk being '3' marks a multi-chunk
                                    // ticket.
                                    if (ticketBuffer[3] == '3') {
                                        multi = true;
                                    } else {
                                        multi = false;
                                    }
                                    received += chunk;
                                    ind = 1;
                                } else {

                                    Logger.log("MPOS_LITE_SDK", String.format("FOLLOW MSG_TICKET=%s ,len=%d", new String(msg, 0, len[0]), len[0] - 5));

                                    // Later chunks drop their five header bytes; max(0, …) keeps
                                    // the count from going negative for chunks under five bytes or
                                    // a full buffer.
                                    int chunk = Math.max(0, Math.min(len[0] - 5, ticketBuffer.length - received));
                                    System.arraycopy(msg, 5, ticketBuffer, received, chunk);
                                    received += chunk;
                                }
                                // a chunk not ending with ESC means more chunks follow
                                if (msg[len[0] - 1] != 27) {
                                    break;
                                }
                            }

                            // With nothing received, the ticket is 5000 zero bytes with length 0.
                            byte[] finalTicket = new byte[5000];

                            Logger.log("MPOS_LITE_SDK", String.format("COMPLETE TICKET=%s ,len=%d", new String(ticketBuffer, 0, received), received));

                            if (received != 0) {
                                finalTicket = formatTicket(ticketBuffer);

                                Logger.log("MPOS_LITE_SDK", String.format("FORMAT TICKET=%s ,len=%d", new String(finalTicket, 0, ticketLength), ticketLength));

                            }

                            ticketResult.setTicket(finalTicket, ticketLength);

                            return ticketResult;
                        }
                    }
                }
            }
        }
        return ticketResult;
    }

    /**
     * Turns the raw ticket into <Line …/> elements in a 5000-byte buffer and sets ticketLength to
     * the bytes written. After a five-byte header, marker bytes 123, 124, 126, 127 and 94 pick the
     * attributes of the current segment, byte 125 closes a line, and byte 27 ends the ticket.
     */
    public final byte[] formatTicket(byte[] encodedData) {

        int len = 0;
        int segmentType = 0;
        int appid = 0;
        int index = 0;
        int index_tmp = 0;
        byte[] slot_tmp = new byte[25];
        byte[] commandBuffer = {'"'};

        byte[] termidtohide = " Sign=\"0\" Fr=\"n1\" value=\"".getBytes(StandardCharsets.US_ASCII);
        byte[] termidtohideRelease = " Sign=\"0\" Fr=\"r1\" value=\"".getBytes(StandardCharsets.US_ASCII);
        byte[] slot1 = " Sign=\"0\" Fr=\"b1\" value=\"".getBytes(StandardCharsets.US_ASCII);
        byte[] slot2 = " Sign=\"0\" Fr=\"n2\" value=\"".getBytes(StandardCharsets.US_ASCII);
        byte[] slotendofline = " Sign=\"1\" Fr=\"n1\" value=\"".getBytes(StandardCharsets.US_ASCII);
        byte[] NLalph = "<Line".getBytes(StandardCharsets.US_ASCII);
        byte[] slotendofline2 = "/>\n".getBytes(StandardCharsets.US_ASCII);

        byte[] decodedData = new byte[5000];
        // The five header bytes pass through unchanged, and reading starts after them.
        System.arraycopy(encodedData, 0, decodedData, 0, 5);

        index += 5;
        index_tmp += 5;

        // The last five bytes of the input are never examined.
        for (int step = 5; step < encodedData.length - 5; step++) {
            byte current = encodedData[step];

            if (current == 27) {
                // end of ticket
                break;
            } else if (current == 125) {
                // A segment with no marker reads the 24 bytes ending just before the 125 byte: 24
                // dots select the "r1" attributes, anything else "n1".
                if (segmentType == 0) {
                    String sslot = new String(encodedData, step - 24, 24, StandardCharsets.UTF_8);
                    appid++;
                    Logger.log("TICKET", "Numero" + String.valueOf(appid));
                    Logger.log("TICKET", sslot);
                    if ("........................".equals(sslot)) {
                        System.arraycopy(termidtohideRelease, 0, slot_tmp, 0, 25);
                    } else System.arraycopy(termidtohide, 0, slot_tmp, 0, 25);
                } else if (segmentType == 1 || segmentType == 3)
                    System.arraycopy(slot1, 0, slot_tmp, 0, 25);
                else if (segmentType == 2 || segmentType == 4)
                    System.arraycopy(slot2, 0, slot_tmp, 0, 25);
                else if (segmentType == 5)
                    System.arraycopy(slotendofline, 0, slot_tmp, 0, 25);

                // For markers 123 and 126 the attributes are "b1", for 124 and 127 "n2", and for
                // 94 Sign="1" with "n1". A line is written only when text lies between the last
                // line end and this one: "<Line", the 25 attribute bytes, the bytes of the run, a
                // closing quote and "/>\n", which is 34 bytes plus the text.
                if (step > index_tmp) {
                    System.arraycopy(NLalph, 0, decodedData, index, 5);
                    index += 5;
                    System.arraycopy(slot_tmp, 0, decodedData, index, 25);
                    index += 25;

                    if (encodedData[index_tmp] != 125) {
                        len = step - index_tmp;
                        System.arraycopy(encodedData, index_tmp, decodedData, index, len);
                        index += len;
                    }
                    // The next run starts just after this 125 byte.
                    index_tmp = step + 1;
                    System.arraycopy(commandBuffer, 0, decodedData, index, 1);
                    index += 1;

                    System.arraycopy(slotendofline2, 0, decodedData, index, 3);
                    index += 3;
                }
                // Every line end resets the type, so a marker affects only the segment it appears
                // in.
                segmentType = 0; // Resetta valore
            } else if (current == 123) {
                segmentType = 1;
            } else if (current == 124) {
                segmentType = 2;
            } else if (current == 126) {
                segmentType = 3;
            } else if (current == 127) {
                segmentType = 4;
            } else if (current == 94) {
                segmentType = 5;
            }
        }

        // The output length is known only here; readTicket reads it through ticketLength.
        ticketLength = index;

        return decodedData;
    }

    /**
     * Keys carry the terminal id as a suffix, so the users of several terminals are kept side by
     * side.
     */
    public final void saveMultiGtUser(String user1, String user2, String termId) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        ed.putString("PREFS_KEY_USER1_MULTIGT_" + termId, user1);
        ed.putString("PREFS_KEY_USER2_MULTIGT_" + termId, user2);
        ed.putString("PREFS_KEY_TID_MULTIGT_" + termId, termId);
        ed.commit();
    }

    /**
     * Stores one payment outcome for loadTransactionInfo. A missing timestamp is fetched from the
     * terminal status, then given seconds by formatDateWithSeconds; the card number is stored
     * masked.
     */
    public final void saveTransaction(int res, String ts, String merchantId, String acquirerId, String opnum, String termid, String pan, String stan, String authCode,
                         String type, String details) {

        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();

        // Only result 20 writes "KO"; loadTransactionInfo turns any non-empty Result back into 20.
        String result = (res == 20 ? "KO" : "");
        ed.putString("Result", result);
        ed.putString("OperationNumber", opnum);

        // An empty timestamp is replaced by the terminal's date and time, which needs another
        // status exchange.
        if (ts == null || ts.length() == 0) {
            PosResponse posResponse = receiveStatusMessage(true);
            ts = posResponse.dateTime;
        }
        ts = formatDateWithSeconds(ts, "dd/MM/yyyy HH:mm:ss");

        ed.putString("Timestamp", ts);
        ed.putString("MerchantID", merchantId);
        ed.putString("AcquirerID", acquirerId);

        if (details != null)
            ed.putString("OperationResult", details);
        String maskedPan;
        // The stored PAN is fifteen asterisks followed by the last four characters, and the BIN is
        // the first six; a pan shorter than six characters makes substring throw.
        if (pan != null) {
            String exp = pan.substring(pan.length() - 4, pan.length());
            maskedPan = "***************" + exp;
            String bin = pan.substring(0, 6);

            ed.putString("BIN", bin);
        } else {
            maskedPan = "";
            ed.putString("BIN", "");
        }
        ed.putString("PAN", maskedPan);
        ed.putString("STAN", stan);
        ed.putString("AuthorizationNumber", authCode);
        ed.putString("ApplicationType", "");
        ed.putString("transType", type);
        ed.commit();
    }

    /**
     * When the server is down and a URL and key were saved by storeConnectionSettings, that call
     * is replayed with them.
     */
    public void restoreConnection() {
        if (!isServerRunning()) {
            String url = PreferenceStore.getInstance(context).readString("shared_url_bo");
            String key = PreferenceStore.getInstance(context).readString("shared_client_key");
            if (!"".equals(url) && !"".equals(key)) {
                storeConnectionSettings(url, key);
            }
        }
    }

    /**
     * Returns 2 at once when key differs from urlToken; otherwise returns 0 straight away while a
     * new thread saves the URL and reconnects.
     */
    public int storeConnectionSettings(String s, String key) {

        if (!urlToken.equals(key)) {
            return 2;
        }

        // The thread stores TRX, then refreshes the state when the service is bound and running,
        // or binds it when it is not.
        Thread proceed = new Thread() {

            @Override
            public void run() {
                PreferenceStore.getInstance(context).writeString("TRX", s);

                if (serviceBound) {
                    if (isServerRunning()) {

                        refreshConnectionState();
                    }
                } else {
                    connectService(packageName, pairingFileName);
                }
                // URL and key are saved after the reconnect attempt, for restoreConnection.
                PreferenceStore.getInstance(context).writeString("shared_url_bo", s);
                PreferenceStore.getInstance(context).writeString("shared_client_key", key);
            }
        };
        proceed.start();

        return 0;
    }

    /**
     * Runs one card payment for amount. It needs prepareSession to return 0, opens both servers,
     * sends the payment frame and waits for the reply. Unless the reply shows a cancel or timeout,
     * it reads the ticket and stores the transaction, its lines and the ticket for
     * completeTransaction. Result code 1 on a hash mismatch, 9 on link failure.
     */
    public QueryResult executePayment(double amount) {

        String cardData;
        double finalAmount = amount;
        QueryResult qresult = new QueryResult();
        PosResponse pos;

        // The additional card data is used once: it is cleared as soon as it is read.
        cardData = PreferenceStore.getInstance(context).readString("shared_additional_data");
        PreferenceStore.getInstance(context).writeString("shared_additional_data", "");

        // Any result other than 0, such as 98 while a previous operation awaits
        // completeTransaction, is returned unchanged.
        statusCode = prepareSession();

        if (statusCode != 0) {
            qresult.resultCode = statusCode;
            return qresult;
        }
        // stato funzionante, si può aprire porta e fare la transazione
        startServers(true, true);

        byte[] resp = new byte[255];
        byte[] message;
        int[] len = new int[1];
        responseReceived = false;

        // Example: 12.5 formats as "        12.50", spaces become zeros to give "0000000012.50",
        // and dropping the separator at index 10 leaves the 12 digits "000000001250".
        String finalAmountString = formatAmount(finalAmount);
        finalAmountString = finalAmountString.replace(' ', '0');
        int i;
        i = finalAmountString.indexOf(",", 0);
        if (i < 0) {
            i = finalAmountString.indexOf(".", 0);
        }
        String payment = finalAmountString.substring(0, i) + finalAmountString.substring(i + 1, 13);

        // Card data over 93 characters on a version from 8.55 is sent whole with command 46;
        // otherwise command 4 carries at most 93 bytes of it. Without data the frame is 15 bytes.
        if (cardData != null && cardData.length() > 93 && isNewEcrVersion(ecrVersion)) {

            if (cardData.length() > 0) {
                message = new byte[300];
                message[15] = (byte) 0;
                if (cardData.length() > 0) {
                    byte[] AdditionalData = cardData.getBytes();
                    message = new byte[AdditionalData.length + 32];
                    message[15] = (byte) 0;
                    for (int count = 0; count < AdditionalData.length; count++) {
                        message[count + 32] = AdditionalData[count];
                    }
                }
            } else {
                message = new byte[15];
            }
            message[0] = (byte) 26;
            message[1] = (byte) 46;
            message[2] = (byte) 3;
            // The 12 amount digits fill bytes 3 to 14; card data starts at byte 32, and bytes 15
            // to 31 stay zero.
            System.arraycopy(payment.getBytes(), 0, message, 3, payment.length());
        } else {
            // Command 4 frames hold 32 + data bytes, capped at 125, so data over 93 bytes is cut.
            if (cardData != null && cardData.length() > 0) {
                message = new byte[125];
                message[15] = (byte) 0;
                if (cardData.length() > 0) {
                    byte[] AdditionalData = cardData.getBytes();
                    if (AdditionalData.length <= 93) {
                        message = new byte[AdditionalData.length + 32];
                        message[15] = (byte) 0;
                        for (int count = 0; count < AdditionalData.length; count++) {
                            message[count + 32] = AdditionalData[count];
                        }
                    } else {
                        message = new byte[125];
                        message[15] = (byte) 0;
                        for (int count = 0; count < 93; count++) {
                            message[count + 32] = AdditionalData[count];
                        }
                    }
                }
            } else {
                message = new byte[15];
            }
            message[0] = (byte) 26;
            message[1] = (byte) 4;
            message[2] = (byte) 3;
            System.arraycopy(payment.getBytes(), 0, message, 3, payment.length());
        }


        // The digits are turned back into an amount, 1250 / 100 = 12.5, and checked against
        // expectedHash before anything is sent.
        if (!isAmountHashValid(Double.parseDouble(payment) / 100d)) {
            qresult.resultCode = 1;
            stopServers();
            return qresult;
        }

        if (!sendMessage(message)) {
            postCloseConnections();
            qresult.resultCode = 9;
            stopServers();
        } else {

            while (true) {
                if (responseReceived) {
                    break;

                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isServerRunning()) {
                    qresult.resultCode = 9;
                    stopServers();
                    return qresult;
                }
                receiveMessage(resp, len);

            }
            // The servers are closed as soon as the reply arrives, before any ticket is read.
            stopServers();
            qresult.parse(resp);

            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // A message of 24 spaces becomes "Timeout Scaduto" and one of 24 zeros "Transazione
            // Annullata".
            if (qresult.message != null && qresult.message.equals("                        ")) {
                qresult.message = "Timeout Scaduto";
            } else if (qresult.message != null && qresult.message.equals("000000000000000000000000")) {
                qresult.message = "Transazione Annullata";
            }

            // STAN and operation number both "000000", with a reason code other than "165", end
            // the call without reading a ticket; so do the cancel and timeout messages below.
            if (qresult.stan != null && qresult.operationNumber != null && qresult.reasonCode != null && "000000".equals(qresult.stan)
                    && "000000".equals(qresult.operationNumber) && !"165".equals(qresult.reasonCode)
            ) {
                return qresult;
            }
            if (qresult.message != null && (qresult.message.equals("transazione annullata 03") || qresult.message.equals("Timeout Scaduto") || qresult.message.equals("Transazione Annullata"))) {
                return qresult;
            }


            saveOperationType("");
            savePreAuth("", "", "");

            // Status 3 from readTicket skips all storing, so no transaction is recorded and
            // operationDone stays clear.
            TicketResult ticket = readTicket();
            if (ticket.status != 3) {

                // From here on, prepareSession returns 98 until completeTransaction clears the
                // flag.
                operationDone = true;

                if ("1".equals(ticket.flag)) {
                    qresult.receiptFlag = "3";
                }
                if (qresult.timestamp == null) {
                    pos = receiveStatusMessage(true);
                    qresult.timestamp = pos.dateTime;
                }

                // The two display lines are characters 30–52 and 88–110 of the ticket text, each
                // "" when the text is too short.
                qresult.firstLine = ticket.ticketText.length() < 30 + 23 ? "" : ticket.ticketText.substring(30, 30 + 23);
                qresult.secondLine = ticket.ticketText.length() < 30 + 23 + 35 + 23 ? "" : ticket.ticketText.substring(30 + 23 + 35, 30 + 23 + 35 + 23);

                PreferenceStore.getInstance(context).writeString("PREFS_KEY_FIRST_LINE", qresult.firstLine);
                PreferenceStore.getInstance(context).writeString("PREFS_KEY_SECOND_LINE", qresult.secondLine);
                savePrefPair(formatAmountTrimmed(amount), formatAmount(amount));
                saveTransaction(qresult.resultCode, qresult.timestamp, qresult.merchantId, qresult.acquirerId, qresult.operationNumber, qresult.terminalId, qresult.pan, qresult.stan, qresult.authorizationNumber,
                        qresult.transactionType, (qresult.resultCode == 20 ? "KO" : "OK"));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // Salva autorizzazione
                PreferenceStore.getInstance(context).writeString("PREFS_KEY_LAST_PAYMENT_AUT", qresult.authorizationNumber);

                // Marks the stored transaction complete, which lets loadTransactionInfo return it.
                PreferenceStore.getInstance(context).writeBoolean("shared_status_complete", true);
                saveTicket(ticket.ticketText, qresult.receiptFlag);
            }
        }

        return qresult;
    }

    /**
     * Fetches the result of the last payment (command 10, logged as "Last Payment Result") after
     * prepareSession returns 0, then reads its ticket and stores the transaction as executePayment
     * does. Result code 9 on link failure.
     */
    public OperationResult requestOperationResult() {
        OperationResult tIngo = new OperationResult();
        statusCode = prepareSession();
        if (statusCode != 0) {
            tIngo.resultCode = statusCode;
            return tIngo;
        }
        // stato funzionante, si può aprire porta e fare la transazione
        startServers(true, true);

        byte[] resp = new byte[255];
        byte[] message = new byte[]{0x1a, 10};
        int[] len = new int[1];
        responseReceived = false;

        if (!sendMessage(message)) {
            postCloseConnections();
            tIngo.resultCode = 9;
            stopServers();
        } else {

            while (true) {
                if (responseReceived) {
                    break;

                }
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                if (!isServerRunning()) {
                    tIngo.resultCode = 9;
                    stopServers();
                    return tIngo;
                }
                receiveMessage(resp, len);
            }
            tIngo.parse(resp);
            stopServers();



            // The same all-zero STAN and operation number test as in executePayment ends the call
            // before any ticket is read.
            if (tIngo.stan != null && tIngo.operationNumber != null && tIngo.reasonCode != null && "000000".equals(tIngo.stan)
                    && "000000".equals(tIngo.operationNumber) && !"165".equals(tIngo.reasonCode)
            ) {
                return tIngo;
            }

            TicketResult ticket = readTicket();
            // Without a flag, readTicket is retried every 100 ms, up to 2000 times, until a flag
            // arrives, the status is not 0 or the server stops; each try also waits inside
            // readTicket.
            if (ticket.flag == null) {
                int count = 0;
                boolean res = true;
                while (res) {

                    count++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    ticket = readTicket();
                    if (ticket.flag != null || ticket.status != 0 || !isServerRunning()) {
                        res = false;
                    }
                    if (count == 2000) {
                        res = false;
                    }
                }
            }

            if ("1".equals(ticket.flag)) {
                tIngo.receiptFlag = "3";
            }

            // operationDone is set only when ticket text arrived, so without text prepareSession
            // is not blocked.
            if (ticket.ticketText != null) {

                operationDone = true;
                tIngo.firstLine = ticket.ticketText.length() < 30 + 23 ? "" : ticket.ticketText.substring(30, 30 + 23);
                tIngo.secondLine = ticket.ticketText.length() < 30 + 23 + 35 + 23 ? "" : ticket.ticketText.substring(30 + 23 + 35, 30 + 23 + 35 + 23);

                PreferenceStore.getInstance(context).writeString("PREFS_KEY_FIRST_LINE", tIngo.firstLine);
                PreferenceStore.getInstance(context).writeString("PREFS_KEY_SECOND_LINE", tIngo.secondLine);
            }


            if (tIngo.timestamp == null) {
                PosResponse pos = receiveStatusMessage(true);
                tIngo.timestamp = pos.dateTime;
            }
            // The authorization number comes from the last executePayment, not from this reply.
            tIngo.authorizationNumber = PreferenceStore.getInstance(context).readString("PREFS_KEY_LAST_PAYMENT_AUT");

            saveOperationType("");
            savePreAuth("", "", "");
            saveTransaction(tIngo.resultCode, tIngo.timestamp, tIngo.merchantId, tIngo.acquirerId, tIngo.operationNumber, tIngo.terminalId, tIngo.pan, tIngo.stan, tIngo.authorizationNumber,
                    tIngo.transactionType, (tIngo.resultCode == 20 ? "KO" : "OK"));

            // The transaction is marked complete even when no ticket text arrived.
            PreferenceStore.getInstance(context).writeBoolean("shared_status_complete", true);

            saveTicket(ticket.ticketText, tIngo.receiptFlag);

        }

        return tIngo;
    }

    /**
     * Converts the ticket with formatXmlLines when present and stores it with the receipt flag as
     * CVM; a null ticket is stored as null.
     */
    public final void saveTicket(String value, String receiptFlag) {
        SharedPreferences.Editor ed = PreferenceStore.getInstance(context).getPreferences().edit();
        if (value != null) {
            value = formatXmlLines(value);
        }
        ed.putString("Ticket", value);
        ed.putString("CVM", receiptFlag);
        ed.commit();
    }


}
