package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import android_serialport_api.lib.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.UsbProbeEntry;
import unnamed.UsbSerialPort;
import unnamed.UsbProber;
import unnamed.UsbIngenicoDriver;
import unnamed.UsbProbeTable;
import unnamed.SerialPortFinder;

/**
 * The PclUtilities class provides functions to discover, activate and store
 * Ingenico companions (Bluetooth, USB, IP and serial port)
 */

public class PclUtilities {

	/**
	 * String use in the PclUtilities log
	 */
	static final public String TAG = "PCLUTIL_2.20.00";

	static private final int MAX_RCV_UDP_PACKET = 5;
	static private final int DISCOVER_RCV_PORT = 65003;
	static private final int DISCOVER_SEND_PORT = 65004;
	static public final String IPTERMINAL_MSG_KEY = "IPTERMINAL";
	static private final int DISCOVER_RCV_TIMEOUT = 500;

	static private final String ATI = "ATI\r";
	static private final String UTF_8 = "UTF-8";

	static private Object mActivateFileLock = new Object();
	static private UsbError mUsbError = new UsbError();
	static private Object mUsbDeviceLock = new Object();
	static private UsbCompanion mUsbCompanionOpenned = null;

	static private List<String> btIdsTelium = new ArrayList<String>();
	static private UsbProbeTable mProbeTable = new UsbProbeTable();

	private WeakReference<Context> mAppContext = null;
	private String mPackageName = null;
	private String mFileName = null;
	private BluetoothAdapter mBtAdapter;
	private String sbtAddressRead;
	private UsbManager mUsbManager = null;

	private SerialPortFinder mSerialPortFinder = new SerialPortFinder();

	public static enum CompanionType {
		COMP_BT, COMP_USB, COMP_IP, COMP_RS232
	}

	/** 
	 * PclUtilities constructor
	 * <p>
	 * Initialize the PclUtilities API with default parameters
	 * 
	 * @param Context the main context of the app
	 * @param String package name containing the file
	 * @param String file name for storing the companion name
	 */

	public PclUtilities(Context appContext, String packageName, String fileName) {

		mAppContext = new WeakReference<Context>(appContext);
		PclNativeLinker.load(appContext, "pclutilapi", "pcl_serial_port", "pcltools", "tlvtree");

		this.mPackageName = packageName;
		this.mFileName = fileName;

		mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);

		// Initialize the default log parameters

		PclLogManager.setLogPath(appContext, null);
		if (PclLogManager.getLogListener() == null) {
			PclLogManager.setLogListener(new ThreadFilePclLogListener());
		}
		PclLogManager.setLog(true);

		initBtAddress();
		initVidPid();
	}

	/** 
	 * PclUtilities constructor
	 * <p>
	 * Initialize the PclUtilities API 
	 * 
	 * @param Context the main context of the app
	 * @param String package name containing the file
	 * @param String file name for storing the companion name
	 * @param boolean log activation or not
 	 * @param boolean store logs in Android logcat or not
	 * @param String path for saving the logs files
	 */
	public PclUtilities(Context appContext, String packageName, String fileName, boolean needLog, boolean logCat,
			String logPath) {

		mAppContext = new WeakReference<Context>(appContext);
		PclNativeLinker.load(appContext, "pclutilapi", "pcl_serial_port", "pcltools", "tlvtree");

		this.mPackageName = packageName;
		this.mFileName = fileName;

		mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);

		// Initialize the log parameters

		PclLogManager.setLogPath(appContext, logPath);
		if (logCat == true) {
			PclLogManager.setLogListener(new LogcatPclLogListener());
		} else if (PclLogManager.getLogListener() == null) {
			PclLogManager.setLogListener(new ThreadFilePclLogListener());
		}

		PclLogManager.setLog(needLog);

		initBtAddress();
		initVidPid();
	}

	/**
	 * Sends "ATI\r" on an already opened serial port and builds a companion from the reply.
	 * Returns null when the reply is 10 bytes or fewer, or when it lacks the "\r\n\r\nOK\r\n"
	 * trailer. The port is not closed here.
	 */
	private SerialPortCompanion detectIngenicoDevice(SerialPort port, String portName) {

		PclLog.d(TAG, "detectIngenicoDevice " + portName);

		String readMessage = new String();
		ExecutorService tPool = Executors.newFixedThreadPool(1);
		final InputStream fIStream = port.getInputStream();
		final OutputStream fOStream = port.getOutputStream();
		String name = null;

		final byte[] tmpByte = new byte[64];
		int size = 0;
		int length = 0;

		Callable<Integer> readPort = new Callable<Integer>() {
			@Override
			public Integer call() throws IOException, InterruptedException {

				int length = 0;

				// waits for bytes before reading, since a read blocked on a port ignores interrupts
				while (fIStream.available() == 0)
					Thread.sleep(10);
				length = fIStream.read(tmpByte);
				return length;
			}
		};

		try {

			PclLog.d(TAG, "Write... ");
			fOStream.write(ATI.getBytes());
			fOStream.flush();

			PclLog.d(TAG, "Read... ");

			// Keeps reading until a read returns 0 or less. A read that takes longer than 1000 ms
			// throws from get(), lands in the catch below and ends the loop, so whatever was
			// gathered so far is still parsed.
			while (true) {
				length = tPool.submit(readPort).get(1000, TimeUnit.MILLISECONDS);
				if (length > 0) {
					readMessage = readMessage.concat(new String(tmpByte, 0, length));
					size += length;
					PclLog.d(TAG, "Receive " + readMessage.length() + " bytes : " + readMessage);
				}

				if (!(length > 0))
					break;
			}

		} catch (Exception e) {
			PclLog.d(TAG, "Read name error : " + e.getMessage());
		}
		// the reader still waiting for bytes is interrupted and its thread ends
		tPool.shutdownNow();

		// Here the trailer may sit anywhere in the reply. The name is the first line that starts
		// at a letter or digit, cut at the first '\r' or '\n'.
		if ((size > 10) && (readMessage.contains("\r\n\r\nOK\r\n"))) {
			PclLog.d(TAG, "extract name in " + readMessage);

			int firstIdx = 0;
			int endIdx = 0;

			// The bounds use the byte count, while charAt indexes chars. The two are equal only
			// when every received byte decodes to one char.
			while ((firstIdx < size) && (!Character.isLetterOrDigit(readMessage.charAt(firstIdx))))
				firstIdx++;

			endIdx = firstIdx;

			while ((endIdx < size) && (readMessage.charAt(endIdx) != '\r') && (readMessage.charAt(endIdx) != '\n'))
				endIdx++;

			name = readMessage.substring(firstIdx, endIdx);

			SerialPortCompanion cmp = new SerialPortCompanion(port, portName, name);
			PclLog.d(TAG, "Serial Name = [" + name + "]");

			return cmp;
		}

		return null;
	}

	/**
	 * Opens the USB device, sends "ATI\r" and parses the reply into a UsbCompanion. Returns null
	 * when usbDevice is null, when permission is missing (a USB_HAS_NOT_PERMISSION event is raised
	 * first), when the device cannot be opened, or when the reply is malformed. The port and the
	 * connection are always closed before returning.
	 */
	private UsbCompanion detectIngenicoDevice(UsbDevice usbDevice, UsbSerialPort usbSerialPort) {
		PclLog.d(TAG, "detectIngenicoDevice");

		String readMessage = new String();
		UsbDeviceConnection connection;
		int size = 0;
		byte[] inBuffer = new byte[64];
		String name = null;
		long start, duration;

		UsbCompanion cmp = null;

		if (usbDevice == null) {
			return null;
		}

		if (!mUsbManager.hasPermission(usbDevice)) {
			notifyUsbErrorEvent(UsbError.Type.USB_HAS_NOT_PERMISSION, usbDevice, null);
			return null;
		}

		connection = mUsbManager.openDevice(usbDevice);

		if (connection == null) {
			return null;
		}

		if (usbSerialPort != null) {

			try {
				usbSerialPort.open(connection);

				int read;
				PclLog.i(TAG, "detectIngenicoDevice: Purge buffers");
				// Purges stale input before ATI is sent, so old bytes do not mix into the reply. A
				// 10 ms probe read comes first. If anything arrives, reads of up to 1100 ms each
				// continue until one returns nothing or 256 bytes have been drained.
				size = usbSerialPort.read(inBuffer, 10);
				if (size > 0) {
					do {
						read = usbSerialPort.read(inBuffer, 1100);
						size += read;
					} while ((read > 0) && (size < 256));
				}

				usbSerialPort.setParameters(true, true);

				usbSerialPort.write(ATI.getBytes(), 1000);

				size = 0;
				do {
					// A read of 0 bytes that returns in under 10 ms is reported as
					// USB_CAN_NOT_READ. A read that waited longer is reported as USB_NO_RESPONSE.
					// Either case ends the loop.
					start = System.currentTimeMillis();
					read = usbSerialPort.read(inBuffer, 1000);
					if (read == 0) {
						duration = System.currentTimeMillis() - start;
						if (duration < 10) {
							notifyUsbErrorEvent(UsbError.Type.USB_CAN_NOT_READ, usbDevice, null);
						} else {
							notifyUsbErrorEvent(UsbError.Type.USB_NO_RESPONSE, usbDevice, null);
						}
						break;
					}
					readMessage = readMessage.concat(new String(inBuffer, 0, read));
					size += read;
				} while ((!readMessage.endsWith("\r\n\r\nOK\r\n")) && (size < 256));

				// Only a total strictly above 256 is reported. A reply that stops at exactly 256
				// bytes raises no event.
				if (size > 256) {
					notifyUsbErrorEvent(UsbError.Type.USB_RESPONSE_TOO_LONG, usbDevice, "total read: " + size);
				}

			} catch (StringIndexOutOfBoundsException | IOException e) {
				PclLog.e(TAG, e);
			} finally {
				try {
					usbSerialPort.close();
				} catch (IOException e) {
					PclLog.e(TAG, e);
				}
			}
		}

		connection.close();

		// The reply must be longer than 10 bytes, start with "\r\n" and end with the 8-char
		// trailer "\r\n\r\nOK\r\n".
		if ((size > 10) && (readMessage.startsWith("\r\n")) && (readMessage.endsWith("\r\n\r\nOK\r\n"))) {
			// Drops the leading 2 chars and the trailing 8. For example, "\r\nABC\r\n\r\nOK\r\n"
			// has size 13, and substring(2, 5) gives "ABC". This assumes one char per received
			// byte.
			name = readMessage.substring(2, size - 8);
			cmp = new UsbCompanion(usbDevice, name, usbSerialPort);
		}

		return cmp;
	}

	/**
	 * Classifies a stored companion string by its shape. Anything that matches none of the
	 * patterns counts as USB.
	 */
	private CompanionType detectTypeCompanion(String name) {
		PclLog.d(TAG, "detectTypeCompanion");

		CompanionType result = CompanionType.COMP_USB;
		// Matches the "name_ip_mac_ssl" string that IpTerminal.activate stores.
		String ansiWindowsRegExpIpTerminalName = "(.*)_(.*)_(.*)_(.*)";

		// Order matters here. A 6-octet MAC is tested before the underscore pattern, and the
		// underscore pattern is tested before "/dev/". A /dev path containing three underscores is
		// therefore classed as IP.
		if (name.matches("^([0-9A-Fa-f]{2}:){5}([0-9A-Fa-f]{2})$")) {
			result = CompanionType.COMP_BT;
		} else if (name.matches(ansiWindowsRegExpIpTerminalName)) {
			result = CompanionType.COMP_IP;
		} else if (name.startsWith("/dev/")) {
			// This device is a RS232 companion
			result = CompanionType.COMP_RS232;
		}

		return result;
	}

	private boolean encodeBroadcastNetworkRequest(byte[] outBuf, byte[] mac, int[] macSize) {
		return encodeBroadcastNetworkRequestC(outBuf, mac, macSize);
	}

	private native boolean encodeBroadcastNetworkRequestC(byte[] outBuf, byte[] mac, int[] macSize);

	private boolean decodeBroadcastNetworkResponse(byte[] inBuf, int inBufSize, byte[] hostname, int hostnameSize,
			byte[] mac, int macSize) {
		return decodeBroadcastNetworkResponseC(inBuf, inBufSize, hostname, hostnameSize, mac, macSize);
	}

	private native boolean decodeBroadcastNetworkResponseC(byte[] inBuf, int inBufSize, byte[] hostname,
			int hostnameSize, byte[] mac, int macSize);

	/**
	 * Reads the activated companion string under the same lock that storeCompanion uses. Any
	 * failure, including a cleared context, gives "". The result is never null.
	 */
	private String getStoredCompanion() {

		PclLog.d(TAG, "getStoreCompanion: " + mPackageName + " " + mFileName);

		// A single read of at most 128 chars, so a longer stored value comes back truncated.
		char[] input = new char[128];
		int read = 0;
		String companionStr = "";

		synchronized (mActivateFileLock) {
			try {
				Context ctx;

				// The file is opened in the context of mPackageName, which need not be the calling
				// app's package.
				ctx = mAppContext.get().createPackageContext(mPackageName, 0);
				FileInputStream fIs = ctx.openFileInput(mFileName);
				InputStreamReader reader = new InputStreamReader(fIs);

				read = reader.read(input);

				if (read > 0)
					companionStr = new String(input).substring(0, read);

				fIs.close();
			} catch (Exception e) {
				PclLog.i(TAG, e);
			}
		}
		PclLog.d(TAG, "getStoreCompanion: " + companionStr);

		return companionStr;
	}

	/**
	 * Bluetooth address prefixes accepted by the filter. btIdsTelium is static, so every
	 * constructor call appends these again, and AddAuthorizedBTAddr additions are seen by all
	 * instances.
	 */
	private void initBtAddress() {
		btIdsTelium.add("00:03:81");
		btIdsTelium.add("54:7F:54");
		btIdsTelium.add("00:7F:54");
		btIdsTelium.add("54:E1:40");
		btIdsTelium.add("00:1D:FA");
		btIdsTelium.add("B4:00:16");
		btIdsTelium.add("38:EF:E3");
		btIdsTelium.add("E8:9A:FF");
		btIdsTelium.add("22:22:8F");
		btIdsTelium.add("10:1E:DA");
		btIdsTelium.add("F4:01:18");
	}

	/**
	 * Every pair added here is probed with UsbIngenicoDriver. The vendor ids used must also pass
	 * isIngenicoUsbDevice, or the probed devices are skipped later.
	 */
	private void initVidPid() {
		// Vendor/product ids accepted by the USB prober
		AddAuthorizedVidPid(0x079b, 0x0028);
		AddAuthorizedVidPid(0x079b, 0x008c);
		AddAuthorizedVidPid(0x079b, 0x009c);
		AddAuthorizedVidPid(0x079b, 0x0081);
		AddAuthorizedVidPid(0x079b, 0x0090);
		AddAuthorizedVidPid(0x079b, 0x0088);
		AddAuthorizedVidPid(0x079b, 0x006d);
		AddAuthorizedVidPid(0x079b, 0x008d);
		AddAuthorizedVidPid(0x079b, 0x0029);
		AddAuthorizedVidPid(0x079b, 0x006e);

		AddAuthorizedVidPid(0x0B00, 0x0054);
		AddAuthorizedVidPid(0x0B00, 0x0095);
		AddAuthorizedVidPid(0x0B00, 0x0087);
		AddAuthorizedVidPid(0x0B00, 0x0063);
		AddAuthorizedVidPid(0x0B00, 0x0080);
		AddAuthorizedVidPid(0x0B00, 0x0050);
		AddAuthorizedVidPid(0x0B00, 0x0066);
		AddAuthorizedVidPid(0x0B00, 0x0051);
		AddAuthorizedVidPid(0x0B00, 0x0058);
		AddAuthorizedVidPid(0x0B00, 0x0060);
		AddAuthorizedVidPid(0x0B00, 0x0061);
		AddAuthorizedVidPid(0x0B00, 0x0062);
		AddAuthorizedVidPid(0x0B00, 0x0063);
		AddAuthorizedVidPid(0x0B00, 0x0057);
		AddAuthorizedVidPid(0x0B00, 0x0064);
		AddAuthorizedVidPid(0x0B00, 0x0069);
		AddAuthorizedVidPid(0x0B00, 0x006a);
		AddAuthorizedVidPid(0x0B00, 0x006b);
		AddAuthorizedVidPid(0x0B00, 0x006c);
		AddAuthorizedVidPid(0x0B00, 0x006f);
		AddAuthorizedVidPid(0x0B00, 0x007c);
		AddAuthorizedVidPid(0x0B00, 0x007d);
		AddAuthorizedVidPid(0x0B00, 0x0067);
		AddAuthorizedVidPid(0x0B00, 0x0055);
		AddAuthorizedVidPid(0x0B00, 0x0053);
		AddAuthorizedVidPid(0x0B00, 0x0052);
		AddAuthorizedVidPid(0x0B00, 0x0085);
		AddAuthorizedVidPid(0x0B00, 0x0084);
		AddAuthorizedVidPid(0x0B00, 0x0081);
		AddAuthorizedVidPid(0x0B00, 0x0056);
		AddAuthorizedVidPid(0x0B00, 0x0082);
		AddAuthorizedVidPid(0x0B00, 0x0083);
		AddAuthorizedVidPid(0x0B00, 0x0086);
		AddAuthorizedVidPid(0x0B00, 0x0089);
		AddAuthorizedVidPid(0x0B00, 0x0088);
		AddAuthorizedVidPid(0x0B00, 0x0096);
		AddAuthorizedVidPid(0x0B00, 0x0099);
		AddAuthorizedVidPid(0x0B00, 0x0098);
		AddAuthorizedVidPid(0x0B00, 0x00a2);
		AddAuthorizedVidPid(0x0B00, 0x00a3);
		AddAuthorizedVidPid(0x0B00, 0x00a4);
		AddAuthorizedVidPid(0x0B00, 0x00b0);

		AddAuthorizedVidPid(0x26F1, 0x56e2);
		AddAuthorizedVidPid(0x26F1, 0x56ed);
		AddAuthorizedVidPid(0x26F1, 0x56e4);
		AddAuthorizedVidPid(0x26F1, 0x56ee);
		AddAuthorizedVidPid(0x26F1, 0x56e6);
		AddAuthorizedVidPid(0x26F1, 0x56ef);
		AddAuthorizedVidPid(0x26F1, 0x57c3);
		AddAuthorizedVidPid(0x26F1, 0x57d3);
		AddAuthorizedVidPid(0x26F1, 0x57cd);
		AddAuthorizedVidPid(0x26F1, 0x57dd);
		AddAuthorizedVidPid(0x26F1, 0x57c4);
		AddAuthorizedVidPid(0x26F1, 0x57d4);
		AddAuthorizedVidPid(0x26F1, 0x57c5);
		AddAuthorizedVidPid(0x26F1, 0x57d5);
		AddAuthorizedVidPid(0x26F1, 0x57c1);
		AddAuthorizedVidPid(0x26F1, 0x57d1);
		AddAuthorizedVidPid(0x26F1, 0x57cc);
		AddAuthorizedVidPid(0x26F1, 0x57dc);
		AddAuthorizedVidPid(0x26F1, 0x6060);
		AddAuthorizedVidPid(0x26F1, 0x6061);
		AddAuthorizedVidPid(0x26F1, 0x6062);
		AddAuthorizedVidPid(0x26F1, 0x6063);
		AddAuthorizedVidPid(0x26F1, 0x6064);
		AddAuthorizedVidPid(0x26F1, 0x6065);
		AddAuthorizedVidPid(0x26F1, 0x6066);
		AddAuthorizedVidPid(0x26F1, 0x6067);
		AddAuthorizedVidPid(0x26F1, 0x6068);
		AddAuthorizedVidPid(0x26F1, 0x6069);
		AddAuthorizedVidPid(0x26F1, 0x606a);
		AddAuthorizedVidPid(0x26F1, 0x606b);
		AddAuthorizedVidPid(0x26F1, 0x606c);
		AddAuthorizedVidPid(0x26F1, 0x606d);
		AddAuthorizedVidPid(0x26F1, 0x606e);
		AddAuthorizedVidPid(0x26F1, 0x606f);
		AddAuthorizedVidPid(0x26F1, 0x6070);

	}

	/**
	 * Provides the unique Companion encoded in the file
	 * identified by the mPackageName and mFileName entities
	 * 
	 * @return Contains the Companion name or an empty string if no stored remote Companion name
	 */
	public String getActivatedCompanion() {

		return getStoredCompanion();
	}

	/**
	 * Do a search on the Bluetooth device
	 * 
	 * @return Return a Set of BluetoothCompanion connected or previously connected to Bluetooth device 
	 * 			defined by the address located in the file identified mPackageName and mFileName
	 * 			Return a null value in case of Bluetooth adapter not existing or disabled
	 */
	public Set<BluetoothCompanion> GetPairedCompanions() {
		return this.GetPairedCompanions(true);
	}

	/**
	 * Do a search on the Bluetooth device
	 * 
	 * @param filter Indicates if only VENDOR paired devices are in the Set of devices
	 * @return Return a Set of BluetoothCompanion connected or previously connected to Bluetooth device
	 * 			defined by the address located in the the file identified mPackageName and mFileName
	 * 			Return a null value in case of Bluetooth adapter not existing or disabled
	 */
	public Set<BluetoothCompanion> GetPairedCompanions(boolean filter) {

		PclLog.d(TAG, "GetPairedCompanions");

		// From API 31, listing bonded devices needs BLUETOOTH_CONNECT. Returns null when that
		// permission is denied. A cleared context skips this check.
		if (Build.VERSION.SDK_INT >= 31) { 
            Context context = mAppContext.get();
            if (context != null) {
                if (context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                	PclLog.e(TAG, "%s not granted", android.Manifest.permission.BLUETOOTH_CONNECT);
                    return null;
                }
            }
        }
		
		Set<BluetoothCompanion> allCompanions = new HashSet<BluetoothCompanion>();

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBtAdapter == null)
			return null;

		if (!mBtAdapter.isEnabled())
			return null;

		// Look for the activated device
		sbtAddressRead = getStoredCompanion();

		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		if ((pairedDevices != null) && (pairedDevices.size() > 0)) {

			for (BluetoothDevice device : pairedDevices) {

				// With filter false, the first prefix iteration adds the device. An empty
				// btIdsTelium list therefore yields no companions even when filter is false.
				for (String telium_adress : btIdsTelium) {

					if (!filter || (filter && device.getAddress().startsWith(telium_adress))) {
						BluetoothCompanion cmp = new BluetoothCompanion(device);

						// A device is marked activated when its address equals the stored string
						// exactly, case included.
						if ((sbtAddressRead != null) && (device.getAddress().equals(sbtAddressRead))) {
							// The device is the activate one
							cmp.setActivated(true);
						}
						allCompanions.add(cmp);
						// Stops after the first matching prefix, so each bonded device is added at
						// most once.
						break;
					}
				}
			}
		}

		return allCompanions;
	}

	/**
	 * Add other device address to the white list paired BT device (not Listed in default data)
	 * 
	 * @param btAddress Is the address of the Bluetooth device to be added to the white list
	 * @return Return true if the operation succeeded
	 */
	public boolean AddAuthorizedBTAddr(String btAddress) {

		// Check the BT address format
		if (Pattern.matches("[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}", btAddress)) {
			btIdsTelium.add(btAddress);
			return true;
		}
		return false;
	}

	/**
	 * Add vendor and Product Id Company USB device (not Listed in default data)
	 * 
	 * @param VendorId USB vendor id of the device
	 * @param ProductId USB product id of the device
	 * @return Return true if the operation succeeded
	 */
	public boolean AddAuthorizedVidPid(int VendorId, int ProductId) {

		mProbeTable.add(VendorId, ProductId, UsbIngenicoDriver.class);
		return true;
	}

	/**
	 * Allow to activate a a remote Companion
	 *
	 * @param Mac address of the companion
	 * @return Return 0 if success
	 */
	public int ActivateCompanion(String mac) {

		return ActivateCompanion(mac, true);
	}

	/**
	 * Allow to activate a a remote Companion
	 *
	 * @param mac address of the companion
	 * @param filter Indicates if only VENDOR paired devices are in the Set of devices
	 * @return Return 0 if success
	 */
	public int ActivateCompanion(String mac, boolean filter) {

		PclLog.d(TAG, "ActivateCompanion: " + mac);

		Set<BluetoothCompanion> companions = this.GetPairedCompanions(filter);

		if (companions != null) {

			for (BluetoothCompanion cmp : companions) {
				if (cmp.getBluetoothDevice().getAddress().equals(mac)) {
					if (cmp.activate())
						return 0;
					else
						return 1;
				}
			}
			return 1;
		}
		return 1;
	}

	/**
	 * Allow to get a specific Usb Companion and activate it
	 *
	 * @param name : name of the USB Companion
	 * @return Return 0 if success
	 */
	public int activateUsbCompanion(String name) {

		PclLog.d(TAG, "activateUsbCompanion name");

		Set<UsbCompanion> companions = getUsbCompanions();

		if (companions != null) {
			for (UsbCompanion cmp : companions) {
				if (cmp.getName().equals(name)) {
					if (cmp.activate())
						return 0;
					break;
				}
			}
		}
		return 1;
	}

	/**
	 * Allow to get a specific SerialPort Companion and activate it
	 *
	 * @param port communication path
	 * @param name : name of the SerialPort Companion
	 * @return Return 0 if success
	 */
	public int activateSerialPortCompanion(String port, String serialPortName) {

		PclLog.d(TAG, "activateSerialPortCompanion " + port + ", " + serialPortName);

		SerialPortCompanion cmp = null;
		SerialPort serialPort;

		try {
			File device = new File(port);
			final int baudrate = 115200;
			int flags = 0;

			// The serial port is opened at a fixed 115200 baud with no flags.
			serialPort = new SerialPort(device, baudrate, flags);

			cmp = new SerialPortCompanion(serialPort, port, serialPortName);

			cmp.setActivated(true);

		} catch (SecurityException e) {
			PclLog.e(TAG, "Create SerialPort SecurityException error : " + e.getMessage());
		} catch (IOException e) {
			PclLog.e(TAG, "Create SerialPort IOException error : " + e.getMessage());
		} catch (InvalidParameterException e) {
			PclLog.e(TAG, "Create SerialPort InvalidParameterException error : " + e.getMessage());
		}

		// The port opened above is closed on every path once cmp exists, so activation only
		// records the name.
		if (cmp != null) {
			if (cmp.getName().equals(serialPortName)) {
				if (cmp.activate()) {
					PclLog.d(TAG, "activateSerialPortCompanion " + serialPortName + " SUCCESS");
					cmp.getSerialPortDevice().close();
					return 0;
				} else {
					PclLog.e(TAG, "activateSerialPortCompanion device " + serialPortName + " activate error ");
					cmp.getSerialPortDevice().close();
					return 1;
				}
			} else {
				cmp.getSerialPortDevice().close();
			}
		} else {
			PclLog.e(TAG, "activateSerialPortCompanion device " + serialPortName + " error ");
		}

		return 1;

	}

	/**
	 * Allow to get the Companion connected to the Usb device
	 * 
	 * @param usbDevice
	 *            the device to be checked
	 * @return Return the usb companion connected to this device
	 */
	public UsbCompanion getUsbCompanion(UsbDevice usbDevice) {

		PclLog.d(TAG, "getUsbCompanion");

		UsbCompanion cmp = null;
		String sActivateCompanion = null;

		// Throws when usbDevice is null, because isIngenicoUsbDevice dereferences it.
		if (!isIngenicoUsbDevice(usbDevice))
			return null;

		// Read the activated usb Companion
		sActivateCompanion = getStoredCompanion();

		List<UsbSerialPort> ports = getUsbSerialPorts(usbDevice);

		synchronized (mUsbDeviceLock) {
			// An opened companion is returned as-is, without sending ATI. This avoids probing a
			// device that is already in use.
			if ((mUsbCompanionOpenned != null) && (usbDevice.equals(mUsbCompanionOpenned.getUsbDevice()))) {
				return mUsbCompanionOpenned;
			}
		}

		// For each port: a probed name equal to the stored one is marked activated and ends the
		// search. When probing fails but the stored string classifies as USB, a companion without
		// a port is built from the stored name and marked activated.
		for (UsbSerialPort port : ports) {

			cmp = detectIngenicoDevice(usbDevice, port);
			if (cmp != null) {
				if ((sActivateCompanion != null) && (cmp.getName().equals(sActivateCompanion))) {
					cmp.setActivated(true);
					break;
				} else if (sActivateCompanion == null) {
					break;
				}
			} else {
				if ((sActivateCompanion != null) && !sActivateCompanion.isEmpty() && (detectTypeCompanion(sActivateCompanion) == CompanionType.COMP_USB)) {
					cmp = new UsbCompanion(usbDevice, sActivateCompanion);
					cmp.setActivated(true);
					break;
				}
			}
		}

		return cmp;
	}

	/**
	 * Allow to get all the Ingenico Usb devices
	 * 
	 * @return Return a Set of UsbDevice connected to the system and granted to application
	 */
	public Set<UsbDevice> getUsbDevices() {
		PclLog.d(TAG, "getUsbDevices");

		Set<UsbDevice> allUsbDevices = null;

		if (mUsbManager == null)
			return null;

		allUsbDevices = new HashSet<UsbDevice>();

		UsbProber prober = new UsbProber(mProbeTable);
		List<UsbProbeEntry> entries = prober.probe(mUsbManager);

		for (UsbProbeEntry entry : entries) {
			List<UsbSerialPort> ports = entry.getPorts();
			for (UsbSerialPort port : ports) {
				UsbDevice device = port.getProbeEntry().getDevice();
				if (isIngenicoUsbDevice(device)) {
					allUsbDevices.add(device);
				}
			}
		}

		return allUsbDevices;
	}

	/**
	 * Allow to get all the Companions connected to the Usb devices
	 * 
	 * @return Return a Set of UsbCompanion connected to the system, or null if USB is not available
	 */
	public Set<UsbCompanion> getUsbCompanions() {

		PclLog.d(TAG, "getUsbCompanions");

		// USB host APIs need API 12 or newer, so null is returned below that.
		if (Build.VERSION.SDK_INT < 12)
			return null;

		if (mUsbManager == null)
			return null;

		Set<UsbCompanion> allCompanions = new HashSet<UsbCompanion>();
		UsbCompanion cmp = null;
		UsbCompanion cmpWithNoOpenConnection = null;

		String sActivateCompanion = getStoredCompanion();

		UsbProber prober = new UsbProber(mProbeTable);
		List<UsbProbeEntry> entries = prober.probe(mUsbManager);

		for (UsbProbeEntry entry : entries) {

			List<UsbSerialPort> ports = entry.getPorts();
			for (UsbSerialPort port : ports) {

				UsbDevice device = entry.getDevice();

				if (!isIngenicoUsbDevice(device))
					continue;

				// When the stored value is "LLT", one activated companion is added for the first
				// Ingenico port, without probing.
				if ((sActivateCompanion != null) && (sActivateCompanion.equals("LLT")) && (cmpWithNoOpenConnection == null)) {
					cmpWithNoOpenConnection = new UsbCompanion(device, sActivateCompanion, port);
					cmpWithNoOpenConnection.setActivated(true);
					allCompanions.add(cmpWithNoOpenConnection);
				}

				synchronized (mUsbDeviceLock) {
					if ((mUsbCompanionOpenned != null) && (device.equals(mUsbCompanionOpenned.getUsbDevice()))) {
						allCompanions.add(mUsbCompanionOpenned);
						// Leaves this entry's port loop when its device is the opened one, so that
						// device is never probed.
						break;
					}
				}

				cmp = detectIngenicoDevice(device, port);
				if (cmp != null) {
					if ((sActivateCompanion != null) && (cmp.getName().equals(sActivateCompanion))) {
						cmp.setActivated(true);
					}
					allCompanions.add(cmp);
				}
			}
		}

		return allCompanions;
	}

	/**
	 * Allow to get the open Companion associated to a USB Device
	 * 
	 * @param usbDevice
	 *            UsbDevice for which the CompanionUsb is desired
	 * @return The USB Companion associated to the usbDevice in case of open Companion, 
	 * 			Null if no open CompanionUsb is associated to the usbDevice
	 */
	public UsbCompanion getConnectedUsbCompanion(UsbDevice usbDevice) {

		PclLog.d(TAG, "getConnectedUsbCompanion");

		UsbCompanion cmp = null;
		String sActivateCompanion = null;

		if (!isIngenicoUsbDevice(usbDevice))
			return null;

		// Unlike getUsbCompanion, the opened-companion check happens before the stored file and
		// the ports are read.
		synchronized (mUsbDeviceLock) {
			if ((mUsbCompanionOpenned != null) && (usbDevice.equals(mUsbCompanionOpenned.getUsbDevice()))) {
				return mUsbCompanionOpenned;
			}
		}

		// Read the activated usb Companion
		sActivateCompanion = getStoredCompanion();

		List<UsbSerialPort> ports = getUsbSerialPorts(usbDevice);

		for (UsbSerialPort port : ports) {

			cmp = detectIngenicoDevice(usbDevice, port);
			if (cmp != null) {
				if ((sActivateCompanion != null) && (cmp.getName().equals(sActivateCompanion))) {
					cmp.setActivated(true);
					break;
				} else if (sActivateCompanion == null) {
					break;
				}
			}
		}

		return cmp;

	}
	
	public Set<String> getSerialPortDevices() {
		PclLog.d(TAG, "getSerialPortDevices: start search");

		Set<String> allPorts = new HashSet<String>();

		String[] devices = mSerialPortFinder.findAll();

		if ((devices != null) && (devices.length > 0)) {
			PclLog.d(TAG, "getAllDevicesPath " + devices.length + " devices found");

			for (String path : devices) {
				allPorts.add(path);
			}
		} else {
			PclLog.e(TAG, "No SerialDevice found : ");
		}
		return allPorts;
	}

	/**
	 * Opens the port, probes it with ATI and marks the result activated when "deviceName name"
	 * equals the stored string. The opened SerialPort stays inside the returned companion.
	 */
	public SerialPortCompanion getSerialPortCompanion(String device) {
		
		PclLog.d(TAG, "getSerialPortCompanion from " + device);

		SerialPortCompanion cmp = null;
		SerialPort serialPort;
		String sActivateCompanion = null;

		// Read the activated serial Companion
		sActivateCompanion = getStoredCompanion();

		try {
			File serialdevice = new File(device);
			final int baudrate = 115200;
			int flags = 0;

			serialPort = new SerialPort(serialdevice, baudrate, flags);

			cmp = detectIngenicoDevice(serialPort, device);
			if (cmp == null)
				serialPort.close();
			
			if ((cmp != null) && (sActivateCompanion != null)) {
				if (cmp.toString().equals(sActivateCompanion)) {
					PclLog.d(TAG, sActivateCompanion + " is Activate");
					cmp.setActivated(true);
				}
			}

		} catch (SecurityException e) {
			PclLog.e(TAG, e);
		} catch (IOException e) {
			PclLog.e(TAG, e);
		} catch (InvalidParameterException e) {
			PclLog.e(TAG, e);
		}

		return cmp;
	}

	/**
	 * Inform about existence of the given device in PclUtilities structure
	 * 
	 * @param usbDevice
	 *            USB Device object to check
	 * @return true if the device vendor ID is an Ingenico one or false otherwise
	 */
	static public boolean isIngenicoUsbDevice(UsbDevice usbDevice) {

		PclLog.d(TAG, "isIngenicoUsbDevice");

		// These three vendor ids are the ones registered in initVidPid.
		if (        (usbDevice.getVendorId() == IngenicoUsbId.VENDOR_SAGEM)
				||	(usbDevice.getVendorId() == IngenicoUsbId.VENDOR_INGENICO)
				||	(usbDevice.getVendorId() == IngenicoUsbId.VENDOR_LANDI)	)

				return true;
		else
			return false;
	}

	/**
	 * BT/Wifi Check if the Bluetooth address is from Ingenico USB/Serial device
	 * 
	 * @param strBtAddress
	 *            Bluetooth device address
	 * @return true if the BT address found in Pcl permit list or false otherwise
	 */
	static public boolean isIngenicoBtDevice(String strBtAddress) {

		PclLog.d(TAG, "isIngenicoBtDevice: " + strBtAddress);

		for (String telium_adress : btIdsTelium) {
			if (strBtAddress.startsWith(telium_adress)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Format a 6 byte MAC address and return it in the syntax "11:22:33:44:55:66"
	 * 
	 * @return string formated MAC address
	 */
	private String byteArrayToStringMacAddress(byte[] arrayMac) {

		// Each byte becomes two uppercase hex digits followed by ':', and the last ':' is removed.
		// For example, {0x0A, 0x1B} gives "0A:1B". The array must not be empty, or
		// deleteCharAt(-1) throws.
		StringBuilder stringBuilderMac = new StringBuilder();

		for (byte mac : arrayMac) {
			stringBuilderMac.append(String.format("%02X:", mac));
		}

		stringBuilderMac.deleteCharAt(stringBuilderMac.length() - 1);
		return stringBuilderMac.toString();
	}

	/**
	 * Allow to enable or disable internal log
	 * 
	 * @param logSet enable or disable internal log mechanism.
	 * 
	 */
	public void setLog(boolean logSet) {

		PclLogManager.setLog(logSet);
	}

	/**
	 * Allow to set log of PclUtil in Logcat or in log files
	 * 
	 * @param logCat enable logcat mechanism or concatenate logs in file
	 * 
	 */
	public void setLogCat(boolean logCat) {

		if (logCat == true) {
			PclLogManager.setLogListener(new LogcatPclLogListener());
		} else {
			PclLogManager.setLogListener(new ThreadFilePclLogListener());
		}
	}

	/**
	 * Provides the log have been set
	 * 
	 * @return True if your log is set in Logcat otherwise false
	 */
	public boolean getLogCatSet() {

		return PclLogManager.isLogcat();
	}

	/**
	 * Indicates if the log is enabled
	 * 
	 * @return true if log is enable otherwise false
	 */
	public boolean isLog() {

		return PclLogManager.isLog();
	}

	public Set<IpTerminal> getIPTerminals() {
		return this.getIPTerminals(null);
	}

	public Set<IpTerminal> getIPTerminals(Handler myHandler) {

		PclLog.d(TAG, "getIPTerminals");

		Set<IpTerminal> ipTerminals = new HashSet<IpTerminal>();
		ipTerminals = retrieveIpTerminals(myHandler);

		// An empty result is replaced with a new empty set, so callers never receive null.
		if (ipTerminals.size() > 0) {
			// Read activated ip terminal
			sbtAddressRead = getStoredCompanion();

			if (!sbtAddressRead.isEmpty() && (sbtAddressRead != null)) {
				for (IpTerminal iT : ipTerminals) {
					// The stored form is "name_ip_mac_ssl". Both ssl 0 and ssl 1 count as a match.
					if (sbtAddressRead.equals(iT.getName() + "_" + iT.getIp() + "_" + iT.getMac() + "_" + 0) || sbtAddressRead.equals(iT.getName() + "_" + iT.getIp() + "_" + iT.getMac() + "_" + 1)) {
						iT.setActivated(true);
					}
				}
			}

			// rebuilt, since activating a terminal changed its hash
			return new HashSet<IpTerminal>(ipTerminals);
		} else {
			// No Ip Terminals found 
			return new HashSet<IpTerminal>();
		}
	}

	/**
	 * Listens for terminal broadcasts on DISCOVER_RCV_PORT. Each new terminal is posted to
	 * myHandler as it is found, when a handler is given.
	 */
	private Set<IpTerminal> retrieveIpTerminals(Handler myHandler) {

		Set<IpTerminal> ipTerminals = new HashSet<IpTerminal>();
		IpTerminal iT;

		// Acquire the multicast lock
		WifiManager.MulticastLock mLock = null;
		// A multicast lock is taken only on API 23 or newer, and only when
		// CHANGE_WIFI_MULTICAST_STATE is granted. Otherwise the code listens without it.
		if (Build.VERSION.SDK_INT >= 23) {
			Context context = mAppContext.get();
			if (context != null) {
				if (context.checkSelfPermission(
						android.Manifest.permission.CHANGE_WIFI_MULTICAST_STATE) == PackageManager.PERMISSION_GRANTED) {
					WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					mLock = wifi.createMulticastLock(context.getPackageName());
					if (mLock != null) mLock.acquire();
				}
			}
		}

		byte[] inBuf = new byte[512];
		DatagramPacket rPackage = new DatagramPacket(inBuf, inBuf.length);

		DatagramSocket dSocket = null;
		try {

			dSocket = new DatagramSocket(null);
			// Reuse must be set before bind, which is why the socket is created unbound.
			dSocket.setReuseAddress(true);
			// Each receive waits at most 500 ms. With no traffic, the loop ends after 5 timeouts,
			// about 2.5 s.
			dSocket.setSoTimeout(DISCOVER_RCV_TIMEOUT);
			dSocket.bind(new InetSocketAddress(DISCOVER_RCV_PORT));

			int nbPack = 0;

			while (nbPack < MAX_RCV_UDP_PACKET) {
				try {
					dSocket.receive(rPackage);
				} catch (IOException e) {
					PclLog.d(TAG, "Socket receive timeout: no udp packet received");
					// A timeout counts as one receive attempt
					nbPack++;
					continue;
				}

				byte[] hostname = new byte[128];
				byte[] mac = new byte[6];
				String sIpAdd;

				if (!decodeBroadcastNetworkResponse(rPackage.getData(), rPackage.getLength(), hostname,
						hostname.length, mac, mac.length)) {
					PclLog.e(TAG, "Unable to decode TLV_Tree in udp packet received");
					// Undecodable packets do not count toward MAX_RCV_UDP_PACKET.
					continue;
				}

				String sHostname = new String(hostname, UTF_8).trim();

				sIpAdd = rPackage.getAddress().toString();
				sIpAdd = sIpAdd.substring(1);

				// Create a new IpTerminal object added to the list
				iT = new IpTerminal(sHostname, byteArrayToStringMacAddress(mac), sIpAdd, 0);

				// Terminals are compared on name, activated flag, ip, mac and ssl. A repeated
				// broadcast is neither added again nor sent to the handler again.
				if (!ipTerminals.contains(iT)) {
					ipTerminals.add(iT);
					PclLog.d(TAG, "Terminal=" + iT.toString());

					if (myHandler != null) {
						// Send the new IpTerminal object found to myHandler
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putSerializable(IPTERMINAL_MSG_KEY, iT);
						msg.setData(b);
						myHandler.sendMessage(msg);
					}
				}

				nbPack++;
			}

			dSocket.close();

		} catch (Exception e) {
			if (e instanceof SocketException) {
				PclLog.e(TAG, "Unable to create the socket to receive udp packet from telium terminals" + e.getMessage());
			}
			if (dSocket != null)
				dSocket.close();
		} finally {
			// The lock is released on every path, whether the socket fails or not.
			if (mLock != null) mLock.release();
		}

		return ipTerminals;
	}

	/** 
	 * Activate the given ip terminal and store it in internal storage
	 * 
	 * @param ipTerminal
	 * @return Return 0 if success
	 */
	public int activateIpTerminal(IpTerminal ipTerminal) {

		PclLog.d(TAG, "activateIpTerminal");

		if (ipTerminal.activate())
			return 0;
		else
			return 1;
	}

	/** 
	 * Allow to listen for USB event connection on error
	 * 
	 * @param eventListener
	 * 			the implementation of USB Error method
	 * 						
	 */
	public void addUsbErrorEventListener(UsbError.EventListener eventListener) {
		mUsbError.addEventListener(eventListener);
	}
		
	/**
	 * Remove a listener for USB event connection on error
	 *
	 * @param eventListener
	 * 			the implementation of USB Error method
	 */
	public void removeUsbErrorEventListener(UsbError.EventListener eventListener) {
		mUsbError.removeEventListener(eventListener);
	}

	private void notifyUsbErrorEvent(UsbError.Type type, UsbDevice usbDevice,
			String additionalInfo) {
		PclLog.w(TAG, new UsbError.Event(type, usbDevice, additionalInfo).toString());
		mUsbError.setInfo(type, usbDevice, additionalInfo);
	}

	/**
	 * Returns null when the device has no probe entry.
	 */
	public List<UsbSerialPort> getUsbSerialPorts(UsbDevice usbDevice) {
		
		PclLog.d(TAG, "getUsbSerialPort");

		List<UsbSerialPort> ports = null;
		UsbProber prober = new UsbProber(mProbeTable);
		UsbProbeEntry entry = prober.findEntry(usbDevice);
		if (entry != null) {
			ports = entry.getPorts();
			return ports;
		}
		return new ArrayList<UsbSerialPort>();
	}
	
	public UsbSerialPort getUsbSerialPort(UsbDevice usbDevice) {
		
		PclLog.d(TAG, "getUsbSerialPort");

		UsbProber prober = new UsbProber(mProbeTable);
		UsbProbeEntry entry = prober.findEntry(usbDevice);
		if (entry != null) {
			List<UsbSerialPort> ports = entry.getPorts();
			for (UsbSerialPort port : ports) {
				if (port != null) {
					return port;
				}
			}
		}
		return null;
	}

	/**
	 * The Companion class is used as parent class for Companion manipulation
	 */
	public class Companion implements Serializable {

		public String mName;
		public boolean mActivated;

		public Companion() {

			mActivated = false;
		}
		
		public Companion(String name) {

			mName = name;
			mActivated = false;
		}
		
		
		/**
		 * Provides the companion name
		 * 
		 * @return String which names the companion
		 */
		public String getName() {

			return mName;
		}
		
		/**
		 * Indicate the companion has been activated or not
		 * 
		 * @return boolean activate
		 */
		public boolean isActivated() {

			return mActivated;
		}


		/**
		 * Defines the companion has been activated one or not
		 * 
		 * @param activated Bln to indicate if device is activated or not,
		 *                  it considers that the name is the one of the companion to activate
		 * 
		 */
		public void setActivated(boolean activated) {

			mActivated = activated;
		}
		

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof Companion)) {
				return false;
			}
			Companion other = (Companion) obj;
			// Companions created by different PclUtilities instances are never equal.
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			// mActivated takes part in equals and hashCode. Calling setActivated on an element
			// already in a HashSet changes its hash, so the flag is set before add throughout this
			// class.
			if (mActivated != other.mActivated) {
				return false;
			}
			if (mName == null) {
				if (other.mName != null) {
					return false;
				}
			} else if (!mName.equals(other.mName)) {
				return false;
			}
			return true;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + (mActivated ? 1231 : 1237);
			result = prime * result + ((mName == null) ? 0 : mName.hashCode());
			return result;
		}
		
		private PclUtilities getOuterType() {
			return PclUtilities.this;
		}
	}
	

	/**
	 * The BluetoothCompanion class is used for Bluetooth manipulation
	 */
	public class BluetoothCompanion extends Companion {

		private BluetoothDevice mBtDevice;


		public BluetoothCompanion(BluetoothDevice btDevice) {
			super(btDevice.getName());
			mBtDevice = btDevice;
		}
		
		/**
		 * Provides the bluetooth device
		 * 
		 * @return Return the bluetooth device
		 */
		public BluetoothDevice getBluetoothDevice() {
			return mBtDevice;
		}
		
		/**
		 * Activate the companion and store it in internal storage
		 * 
		 * @return Return true is the companion is stored in internal storage
		 */
		public boolean activate() {

			// Stores the Bluetooth address, not the display name.
			if (PclUtilities.this.storeCompanion(mBtDevice.getAddress())) {
				mActivated = true;
			}

			return mActivated;
		}
	}

	/**
	 * The UsbCompanion class is used for Usb manipulation
	 */
	public class UsbCompanion extends Companion {

		private UsbDevice mUsbDevice;
		private UsbSerialPort mUsbSerialPort;
				
		public UsbCompanion(UsbDevice UsbDevice, String Name) {
			super(Name);
			mUsbDevice = UsbDevice;
			mUsbSerialPort = null;
		}
		
		public UsbCompanion(UsbDevice UsbDevice, String Name, UsbSerialPort port) {
			super(Name);
			mUsbDevice = UsbDevice;
			mUsbSerialPort = port;
		}
		
		public UsbDevice getUsbDevice() {
			return mUsbDevice;
		}
		
		public UsbSerialPort getUsbSerialPort() {
			return mUsbSerialPort;
		}
		
		/**
		 * 
		 * Set the serial port used with this companion
		 * 
		 * @param port the serial port to setup
		 * 
		 */
		public void setUsbSerialPort(UsbSerialPort port) {
			mUsbSerialPort = port;
		}
		
		public boolean activate() {

			// Stores the probed name. getUsbCompanions compares against this value.
			if (PclUtilities.this.storeCompanion(mName)) {
				mActivated = true;
			}

			return mActivated;
		}

		/**
		 * Open UsbDevice and remember this companion as the opened one
		 * 
		 * @return Return the opened UsbDeviceConnection, or null on failure
		 */
		public UsbDeviceConnection openDevice() {

			// Records this companion as the opened one only when the open succeeds. While it is
			// recorded, the lookups return it instead of probing the device.
			synchronized (mUsbDeviceLock) {
				UsbDeviceConnection connection = mUsbManager.openDevice(mUsbDevice);
				if (connection != null) {
					mUsbCompanionOpenned = this;
				}

				return connection;
			}
		}

		/**
		 * Forget the opened companion
		 * 
		 */
		public void closeDevice() {

			synchronized (mUsbDeviceLock) {
				mUsbCompanionOpenned = null;
			}
		}

	}

	/**
	 * Overwrites the file with the given string under the same lock used for reading. Returns
	 * false on any failure, including a cleared context.
	 */
	private boolean storeCompanion(String companion) {

		boolean bReturn = false;

		synchronized (mActivateFileLock) {

			try {

				PclLog.d(TAG, "storeCompanion: " + mPackageName + " " + mFileName);

				Context ctx = mAppContext.get().createPackageContext(mPackageName, 0);
				FileOutputStream fOs = ctx.openFileOutput(mFileName, 0);
				OutputStreamWriter writer = new OutputStreamWriter(fOs);

				writer.write(companion);

				writer.flush();
				writer.close();
				fOs.close();

				bReturn = true;

			} catch (Exception e) {
				PclLog.w(TAG, e);
			}
		}

		return bReturn;
	}

	/**
	 * The SerialPortCompanion class is used for Serial port manipulation
	 */
	public class SerialPortCompanion extends Companion {

		private SerialPort mSpDevice;
		private String mDeviceName; // Device communication path
		
		public SerialPortCompanion(SerialPort SpDevice, String deviceName, String Name) {
			super(Name);
			mSpDevice = SpDevice;
			mDeviceName = deviceName;
		}

		public SerialPort getSerialPortDevice() {
			return mSpDevice;
		}
		
		public String getDeviceName() {
			return mDeviceName;
		}

		@Override
		public String toString() {
			// This "path name" string is also the value stored on activation and matched in
			// getSerialPortCompanion.
			return mDeviceName + " " + mName;
		}

		public boolean activate() {

			if (PclUtilities.this.storeCompanion(this.toString())) {
				mActivated = true;
			}

			return mActivated;
		}

	}

	/**
	 * The ipTerminal class is used to for IP terminals manipulation
	 */
	public class IpTerminal extends Companion {

		private String mac;
		private String ip;
		private int ssl;

		public IpTerminal(String Name, String macAddress, String ipAddress, int Port) {

			super(Name);

			// The mac is lowercased, although byteArrayToStringMacAddress produces uppercase. The
			// stored string and equals both use the lowercase form.
			this.mac = macAddress.toLowerCase();
			this.ip = ipAddress;
			this.ssl = Port;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getMac() {
			return mac;
		}

		public void setMac(String mac) {
			this.mac = mac;
		}

		public int getSsl() {
			return ssl;
		}

		public void setSsl(int ssl) {
			this.ssl = ssl;
		}

		@Override
		public String toString() {

			String string = "IpTerminal [name=" + mName + ", mac=" + this.mac + ", ip=" + this.ip + ", ssl="
					+ this.ssl + ", mActivated=" + this.mActivated + "]";

			return string;
		}

		public boolean activate() {

			// This string shape is what detectTypeCompanion recognises as IP and what
			// getIPTerminals matches against.
			if (PclUtilities.this.storeCompanion(mName + "_" + ip + "_" + mac + "_" + ssl)) {
				mActivated = true;
			}

			return mActivated;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!super.equals(obj)) {
				return false;
			}
			if (!(obj instanceof IpTerminal)) {
				return false;
			}
			IpTerminal other = (IpTerminal) obj;
			if (!getOuterType().equals(other.getOuterType())) {
				return false;
			}
			if (ip == null) {
				if (other.ip != null) {
					return false;
				}
			} else if (!ip.equals(other.ip)) {
				return false;
			}
			if (mac == null) {
				if (other.mac != null) {
					return false;
				}
			} else if (!mac.equals(other.mac)) {
				return false;
			}
			if (ssl != other.ssl) {
				return false;
			}
			return true;
		}



		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((ip == null) ? 0 : ip.hashCode());
			result = prime * result + ((mac == null) ? 0 : mac.hashCode());
			result = prime * result + ssl;
			return result;
		}
		

		private PclUtilities getOuterType() {
			return PclUtilities.this;
		}

	}

}
