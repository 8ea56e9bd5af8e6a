/*
 * An Android started service that reads the activated companion string through PclUtilities on
 * each start command and uses it to pick one transport: an IP terminal, a Bluetooth device or a
 * USB device. For IP terminals it starts a SendConnectIpTerminals sender that a local broadcast
 * receiver keeps told of the connection state, and optionally two SslServerThread servers. For
 * Bluetooth it checks permissions, reads a paired address from another package's file, and starts
 * a BluetoothThread once the adapter reports it is on. For USB it registers a detach receiver and
 * starts a UsbThread. The driver thread and both server threads sit in static fields shared across
 * service instances, so each new start cancels the previous ones, and onDestroy stops them and
 * unregisters the receivers.
 */
package com.alnolix.pclservice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;
import com.alnolix.pclutilities.SslObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.UUID;

/**
 * This service is responsible to manage the communication for the PCL mechanism
 */
public class BluetoothService extends Service {

    public static final String TAG = "PCLSERVICELIB_2.20.00";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final String ACTION_USB_DEVICE_ATTACHED = "com.alnolix.pclservice.ACTION_USB_DEVICE_ATTACHED";

    public static final int NOTIFICATION_BLUETOOTH = 0;
    public static final int REQUEST_ENABLE_BT = 1;
    private static final String SSL_PROPERTIES_FILENAME = "ssl.properties";
    /**
     * The ports are paired crosswise when the servers start: ipcomthread gets 5188 with 5181, and
     * recservthread gets 5186 with 5182.
     */
    private static final int SSL_PORT_1 = 5186;
    private static final int SSL_PORT_2 = 5188;
    private static final int TCP_PORT_1 = 5182;
    private static final int TCP_PORT_2 = 5181;
    public PclUtilities mPclUtil;
    public BluetoothAdapter mBtAdapter = null;
    /**
     * These are static defaults that onStartCommand overwrites from intent extras, so an
     * overriding value stays in effect for later starts within the same process.
     */
    private static String mPackageName = "com.alnolix.btpairing";
    private static String mFileName = "pairing_addr.txt";
    public String mBtRemoteAddress;
    public boolean mBtConnected;
    /**
     * Holds 1 while the adapter is on and 0 otherwise; startBtThread does nothing unless it is 1.
     */
    private int mBtEnabled;
    private UsbReceiver mUsbReceiver = null;
    private BluetoothReceiver mBtReceiver = null;
    /**
     * Only the IP terminal path registers stateReveiver, so this flag lets onDestroy avoid
     * unregistering a receiver that was never registered, which would throw
     * IllegalArgumentException.
     */
    private boolean mNetworkInfoReceiverRegistered = false;
    private SendConnectIpTerminals mSendConnectIpTerminals = null;
    /**
     * It is static so the static setIdle can reach it, and so a thread left over from a destroyed
     * instance can still be found and cancelled in onCreate.
     */
    public static ComDriverThread mComDriverThread = null;
    public static SslServerThread ipcomthread = null;
    public static SslServerThread recservthread = null;
    public String mActivatedCompanion;

    /**
     * @param idle is a flag to pause the socket
     */
    public static void setIdle(boolean idle) {
        if (mComDriverThread != null) {
            mComDriverThread.setIdle(idle);
        }
    }

    private void startBtThread() {
        // This is reached from onStartCommand when the adapter is already on, and from
        // BluetoothReceiver when the adapter reaches STATE_ON.
        if (mBtAdapter != null && mBtEnabled == 1) {
            // a driver thread of an earlier start is cancelled before the new one takes its place
            if (mComDriverThread != null)
                mComDriverThread.cancel();
            mComDriverThread = new BluetoothThread(this);
            mComDriverThread.start();
        }
    }

    private void startUsbThread() {
        PclLog.d(TAG, "startUsbThread");
        // The previous receiver is unregistered before it is replaced, so repeated starts do not
        // leave several detach receivers registered.
        if (mUsbReceiver != null)
            unregisterReceiver(mUsbReceiver);
        mUsbReceiver = new UsbReceiver();
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter);
        // a driver thread of an earlier start is cancelled before the new one takes its place
        if (mComDriverThread != null)
            mComDriverThread.cancel();
        mComDriverThread = new UsbThread(this);
        mComDriverThread.start();
    }

    /**
     * Check runtime permissions
     *
     * @return true if all permissions are granted, otherwise false
     */
    public boolean checkPermissions() {
        boolean permission = true;
        // Below Android 12 nothing is checked here and the result is true. Both permissions are
        // checked and logged even if the first one is already denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                permission = false;
                PclLog.e(TAG, "%s not granted", Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                permission = false;
                PclLog.e(TAG, "%s not granted", Manifest.permission.BLUETOOTH_SCAN);
            }
        }
        return permission;
    }

    /**
     * The address is read from a private file of another package through createPackageContext.
     * Only the first 17 characters are read, which is the length of a MAC address such as
     * "AA:BB:CC:DD:EE:FF" (six pairs plus five colons). The address is returned only if it matches
     * a bonded device; in every other case the result is null.
     */
    public String getBluetoothAddress() {
        String strBtAddress = null;
        try {
            Context packageContext = createPackageContext(mPackageName, 0);
            FileInputStream fis = packageContext.openFileInput(mFileName);
            if (fis != null) {
                char[] inputBuffer = new char[17];
                InputStreamReader isr = new InputStreamReader(fis);
                try {
                    // A single read can return fewer than 17 characters, for example when the file
                    // is shorter; that case yields null.
                    int charRead = isr.read(inputBuffer);
                    isr.close();
                    if (charRead == 17) {
                        strBtAddress = new String(inputBuffer);

                        // Check if address is found on paired devices
                        if (this.mBtAdapter != null && this.mBtAdapter.isEnabled()) {
                            Set<BluetoothDevice> pairedDevices = this.mBtAdapter.getBondedDevices();
                            if (pairedDevices.size() > 0) {
                                for (BluetoothDevice iBtDevice : pairedDevices) {
                                    if (iBtDevice.getAddress().equals(strBtAddress)) {
                                        PclLog.d(TAG, "strBtAddress=%s", strBtAddress);
                                        return strBtAddress;
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    PclLog.i(TAG, e);
                }
            }
        } catch (FileNotFoundException | PackageManager.NameNotFoundException e) {
            // ignore
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service with an intent.
        return null;
    }

    public enum Status {
        NO_BLUETOOTH_ADAPTER,
        NO_BLUETOOTH_PAIRED_DEVICE,
        BLUETOOTH_CONNECTED,
        BLUETOOTH_DISCONNECTED,
        BLUETOOTH_CONNECTION_FAILED
    }

    /**
     * The detach is forwarded only when the current driver thread is a UsbThread; after a switch
     * to Bluetooth, USB detaches are ignored.
     */
    public class UsbReceiver extends BroadcastReceiver {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if ((mComDriverThread != null) && (mComDriverThread instanceof UsbThread)) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    ((UsbThread) mComDriverThread).onUsbDeviceDetached(usbDevice);
                }
            }
        }
    }

    public class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PclLog.d(TAG, "mBtReceiver action=%s", action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default of 0 matches neither STATE_ON nor STATE_OFF, so an intent without
                // the extra changes nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                PclLog.d(TAG, "mBtReceiver state=%d", state);
                if (BluetoothAdapter.STATE_ON == state) {
                    mBtEnabled = 1;
                    startBtThread();
                } else if (BluetoothAdapter.STATE_OFF == state) {
                    mBtEnabled = 0;
                    // When the adapter turns off, the thread is interrupted but stays in the
                    // field. A later STATE_ON goes through startBtThread, which cancels it and
                    // starts a fresh one.
                    if ((mComDriverThread != null) && (mComDriverThread.isAlive())) {
                        mComDriverThread.interrupt();
                    }
                }
            }
        }
    }

    /**
     * Any state other than "CONNECTED", including a missing extra, is passed on as disconnected.
     */
    private final BroadcastReceiver stateReveiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (mSendConnectIpTerminals != null) {
                if ("CONNECTED".equals(state)) {
                    mSendConnectIpTerminals.setPclIsConnected(true);
                } else {
                    mSendConnectIpTerminals.setPclIsConnected(false);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The static thread can outlive an earlier instance of the service, so it is idled,
        // cancelled and dropped before the new instance does any work.
        if (mComDriverThread != null) {
            mComDriverThread.setIdle(true);
            mComDriverThread.cancel();
            mComDriverThread = null;
        }
    }

    @Override
    public void onDestroy() {
        PclLog.d(TAG, "onDestroy(BluetoothService)");
        // The servers are asked to stop first, then discovery is cancelled, then the driver thread
        // and sender are stopped, and the receivers are unregistered last.
        if (ipcomthread != null) {
            ipcomthread.setSocketRunning(false);
        }
        if (recservthread != null) {
            recservthread.setSocketRunning(false);
        }
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // The field is cleared even when the thread has already finished, so setIdle becomes a
        // no-op afterwards.
        if ((mComDriverThread != null) && (mComDriverThread.isAlive())) {
            mComDriverThread.cancel();
        }
        mComDriverThread = null;
        if (mSendConnectIpTerminals != null) {
            mSendConnectIpTerminals.cancel();
        }
        mSendConnectIpTerminals = null;
        if (mBtReceiver != null) {
            unregisterReceiver(mBtReceiver);
            mBtReceiver = null;
        }
        if (mUsbReceiver != null) {
            unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        if (mNetworkInfoReceiverRegistered) {
            unregisterReceiver(stateReveiver);
        }
        mPclUtil = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            PclLog.d(TAG, "onStartCommand(BluetoothService)");

            // Absent extras keep the current static values, which may come from an earlier start
            // rather than from the defaults.
            String value = intent.getStringExtra("PACKAGE_NAME");
            if (value != null) {
                mPackageName = value;
            }
            value = intent.getStringExtra("FILE_NAME");
            if (value != null) {
                mFileName = value;
            }

            // SSL is off unless the extra is given, and the stores are read whatever the flag
            // says.
            boolean isSsl = intent.getBooleanExtra("IS_SSL", false);
            SslObject sslKeyStore = (SslObject) intent.getSerializableExtra("SSL_KEYSTORE");
            SslObject sslTrustStore = (SslObject) intent.getSerializableExtra("SSL_TRUSTSTORE");

            PclLog.d(TAG, "onStartCommand(BluetoothService):%s/%s", mPackageName, mFileName);
            mPclUtil = new PclUtilities(BluetoothService.this, mPackageName, mFileName);
            mActivatedCompanion = mPclUtil.getActivatedCompanion();
            if (mActivatedCompanion != null && !mActivatedCompanion.isEmpty()) {

                PclLog.d(TAG, "onStartCommand(BluetoothService): activated = %s", mActivatedCompanion);

                // The companion string is split on "_". More than two parts means an IP terminal,
                // and parts 0, 1 and 2 go to the sender; for example, "a_b_c" gives the three
                // parts a, b and c.
                String[] address = mActivatedCompanion.split("_");
                if (address.length > 2) //It is an IP terminal.
                {
                    // When part 1 is the broadcast address, no sender or state receiver is set up,
                    // but the SSL servers below still start if SSL is requested.
                    if (!address[1].equals("255.255.255.255")) {
                        mSendConnectIpTerminals = new SendConnectIpTerminals(getApplicationContext(), mPclUtil,
                                address[0], address[1], address[2].toLowerCase(), isSsl);

                        IntentFilter intentFilter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
                        registerReceiver(stateReveiver, intentFilter);
                        mNetworkInfoReceiverRegistered = true;
                        mSendConnectIpTerminals.start();
                    }

                    if (isSsl) {
                        if (sslKeyStore != null) {
                            // the servers of an earlier start let go of the ports for the new ones
                            if (ipcomthread != null)
                                ipcomthread.setSocketRunning(false);
                            if (recservthread != null)
                                recservthread.setSocketRunning(false);
                            // Each server gets its own pair of an SSL port and a TCP port, and
                            // both share the same key store and trust store.
                            ipcomthread = new SslServerThread(getApplicationContext(), sslKeyStore, SSL_PORT_2, TCP_PORT_2, sslTrustStore);
                            ipcomthread.start();
                            recservthread = new SslServerThread(getApplicationContext(), sslKeyStore, SSL_PORT_1, TCP_PORT_1, sslTrustStore);
                            recservthread.start();
                        } else {
                            // The exception is thrown and caught at once only to log it. No
                            // servers start, and any servers from an earlier start have not been
                            // stopped on this path.
                            try {
                                throw new Exception("SslObject must not be null");
                            } catch (Exception e) {
                                PclLog.e(TAG, e);
                            }
                        }
                    }
                } else {
                    // A ':' as the third character, as in a MAC address, selects Bluetooth; any
                    // other companion string is treated as a USB terminal.
                    if (mActivatedCompanion.charAt(2) == ':') //Mac address length
                    {
                        // If the permissions are missing, nothing is started and no receiver is
                        // registered; the log entries from checkPermissions are the only sign.
                        if (checkPermissions()) {
                            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                            mBtRemoteAddress = getBluetoothAddress();
                            if (mBtAdapter != null) {
                                /* Register for broadcasts on BluetoothAdapter state change */
                                if (mBtReceiver != null)
                                    unregisterReceiver(mBtReceiver);
                                mBtReceiver = new BluetoothReceiver();
                                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                                registerReceiver(mBtReceiver, filter);

                                // From a service context the enable request needs
                                // FLAG_ACTIVITY_NEW_TASK. The thread is then started by
                                // BluetoothReceiver when STATE_ON arrives, not here.
                                if (!(mBtAdapter.isEnabled())) {
                                    mBtEnabled = 0;
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(enableBtIntent);
                                } else {
                                    mBtEnabled = 1;
                                    startBtThread();
                                }
                            }
                        }
                    } else {
                        //USB terminals
                        startUsbThread();
                    }
                }
            }
        } else {
            PclLog.d(TAG, "onStartCommand(BluetoothService): Intent is NULL!!!!");
        }
        // The default result makes the service sticky, so the system may restart it with a null
        // intent, which lands in the branch above that only logs.
        return super.onStartCommand(intent, flags, startId);
    }
}
