package com.alnolix.pclutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import stubs.StandInTerminal;

/**
 * Runs under Robolectric, so UsbManager, Looper and Application are the framework's shadowed
 * versions.
 */
@RunWith(RobolectricTestRunner.class)
public class PclUtilitiesTest {

    private static final String FILE = "pairing_addr.txt";
    private Application app;
    private PclUtilities utilities;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The pairing file is deleted before each test, so no companion stored by an earlier test
        // is found.
        app.deleteFile(FILE);
        utilities = new PclUtilities(app, app.getPackageName(), FILE);
    }

    /**
     * Registers a USB device with one CDC data interface holding a bulk IN endpoint (0x81,
     * direction bit set) and a bulk OUT endpoint (0x02), both with 64-byte packets. The permission
     * flag decides whether the shadow UsbManager grants the app access.
     */
    private UsbDevice plugUsbTerminal(boolean permission, int product) {
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x079b, product, 2, 0, 0, "Vendor",
                "Terminal", "1.0", new UsbConfiguration[]{configuration}, "123", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "123";
                    }
                });
        UsbManager manager = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    @Test
    public void usbTerminalAnswersItsNameAndIsActivated() {
        // With this product id the device gets one serial port and a companion, while 0x7777 below
        // gets neither.
        UsbDevice device = plugUsbTerminal(true, 0x0028);
        Set<PclUtilities.UsbCompanion> companions = utilities.getUsbCompanions();
        assertEquals(1, companions.size());
        assertEquals(StandInTerminal.NAME, companions.iterator().next().getName());
        assertEquals(1, utilities.getUsbSerialPorts(device).size());

        // A name that matches no companion returns 1, and the matching name returns 0 and becomes
        // the activated one.
        assertEquals(1, utilities.activateUsbCompanion("OTHER"));
        assertEquals(0, utilities.activateUsbCompanion(StandInTerminal.NAME));
        assertEquals(StandInTerminal.NAME, utilities.getActivatedCompanion());
    }

    @Test
    public void usbWithoutPermissionReportsAnErrorEvent() {
        List<UsbError.Type> errors = new ArrayList<>();
        UsbError.EventListener listener = new UsbError.EventListener() {
            @Override
            public void onUsbErrorEvent(UsbError.Type type, UsbDevice device, String message) {
                errors.add(type);
            }
        };
        utilities.addUsbErrorEventListener(listener);
        UsbDevice device = plugUsbTerminal(false, 0x0028);
        // no companion stored: the terminal that cannot be probed is not taken as activated
        assertNull(utilities.getUsbCompanion(device));
        // The error event is posted to the main looper, so it only reaches the listener once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(UsbError.Type.USB_HAS_NOT_PERMISSION), errors);
        utilities.removeUsbErrorEventListener(listener);
    }

    @Test
    public void aTerminalModelWithoutADriverHasNoCompanion() {
        UsbDevice device = plugUsbTerminal(true, 0x7777);
        assertTrue(utilities.getUsbSerialPorts(device).isEmpty());
        assertNull(utilities.getUsbCompanion(device));
        assertNull(utilities.getConnectedUsbCompanion(device));
    }

    @Test
    public void logsGoOnAfterAFailingListenerAndKeepPercentSigns() throws Exception {
        List<String> logged = java.util.Collections.synchronizedList(new ArrayList<>());
        PclLog.addListener(new PclLog.Listener() {
            @Override
            public void onLogEvent(PclLog.Log log) {
                throw new IllegalStateException("disk full");
            }
        });
        for (int batch = 0; batch < 2; batch++) {
            for (int i = 0; i < 60; i++)
                assertTrue(PclLogManager.log(PclLog.Level.INF, "TEST", "message " + i, new Date()));
            Thread.sleep(500);
        }
        PclLog.Listener listener = new PclLog.Listener() {
            @Override
            public void onLogEvent(PclLog.Log log) {
                logged.add(log.getMessage());
            }
        };
        PclLog.addListener(listener);
        // A task queued behind the log thread's idle wait can run up to about ten seconds late,
        // so the message is sent again until it arrives.
        for (int i = 0; i < 30 && logged.stream().noneMatch(m -> m.contains("50% done")); i++) {
            // The message holds a '%' and must arrive with it intact.
            PclLog.e("TEST", new Exception("50% done"));
            Thread.sleep(500);
        }
        // Logging is stopped and the listener detached before the assertion, so a failing
        // assertion leaves no listener behind.
        PclLogManager.setLog(false);
        PclLog.removeListener(listener);
        assertTrue(logged.stream().anyMatch(m -> m.contains("50% done")));
    }

    @Test
    public void ipTerminalIsDiscoveredFromItsBroadcast() throws Exception {
        Thread terminal = new Thread(() -> {
            // The datagram is the byte 1, the name length and the name, then the byte 2, the value
            // 6 and the six MAC bytes. For "TERM-IP" that is 2 + 7 + 8 = 17 bytes, with the MAC at
            // offsets 11–16.
            byte[] name = "TERM-IP".getBytes(StandardCharsets.US_ASCII);
            byte[] datagram = new byte[2 + name.length + 8];
            datagram[0] = 1;
            datagram[1] = (byte) name.length;
            System.arraycopy(name, 0, datagram, 2, name.length);
            datagram[2 + name.length] = 2;
            datagram[3 + name.length] = 6;
            byte[] mac = {0x00, 0x03, (byte) 0x81, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
            System.arraycopy(mac, 0, datagram, 4 + name.length, 6);
            try (DatagramSocket socket = new DatagramSocket()) {
                // Six sends 200 ms apart, so at least one packet lands while getIPTerminals is
                // listening, however the two threads are scheduled.
                for (int i = 0; i < 6; i++) {
                    Thread.sleep(200);
                    socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), 65003));
                }
            } catch (Exception ignored) {
            }
        });
        terminal.start();
        Set<PclUtilities.IpTerminal> found = utilities.getIPTerminals();
        terminal.join();
        assertEquals(1, found.size());
        PclUtilities.IpTerminal ip = found.iterator().next();
        assertEquals("TERM-IP", ip.getName());
        assertEquals("127.0.0.1", ip.getIp());
        // The MAC is reported as lowercase hex pairs joined by colons, so 0xAB becomes "ab".
        assertEquals("00:03:81:ab:cd:ef", ip.getMac());
        assertEquals(0, utilities.activateIpTerminal(ip));
        // The activated companion is the name, IP and MAC, then 0, joined by underscores.
        assertEquals("TERM-IP_127.0.0.1_00:03:81:ab:cd:ef_0", utilities.getActivatedCompanion());
    }

    @Test
    public void serialTerminalIsIdentifiedAndActivated() throws Exception {
        File port = File.createTempFile("tty", "");
        port.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(port)) {
            // A temporary file holds the terminal's reply: CRLF, the name, CRLF, a blank line,
            // then OK.
            out.write(("\r\n" + StandInTerminal.NAME + "\r\n\r\nOK\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        PclUtilities.SerialPortCompanion companion = utilities.getSerialPortCompanion(port.getPath());
        assertNotNull(companion);
        assertEquals(StandInTerminal.NAME, companion.getName());
        assertEquals(0, utilities.activateSerialPortCompanion(port.getPath(), StandInTerminal.NAME));
        assertTrue(utilities.getActivatedCompanion().startsWith(port.getPath()));

        // A port path that does not exist makes activation return 1.
        assertEquals(1, utilities.activateSerialPortCompanion("/nonexistent/ttyS0", "X"));
        assertFalse(utilities.getSerialPortDevices() == null);
    }

    /**
     * Reports whether any live thread is still inside a "call" method of a class nested in
     * PclUtilities.
     */
    private static boolean aProbeReaderIsLeft() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(PclUtilities.class.getName() + "$") && frame.getMethodName().equals("call"))
                    return true;
        return false;
    }

    @Test
    public void aSerialProbeOnALineThatStaysOpenLeavesNoReaderBehind() throws Exception {
        // A FIFO never reaches end of file while its writer stays open. A probe reader blocked on
        // it would therefore hang, unlike one reading a plain file.
        File port = new File(app.getCacheDir(), "ttyLine");
        port.delete();
        // mkfifo needs a POSIX host, and exit status 0 confirms the FIFO exists.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        // the terminal's end of the line answers and stays open, as a serial line does
        FileOutputStream[] line = new FileOutputStream[1];
        Thread terminal = new Thread(() -> {
            try {
                // Opening a FIFO for writing blocks until the read end is opened, so this runs on
                // its own thread while the probe opens the port.
                line[0] = new FileOutputStream(port);
                line[0].write(("\r\n" + StandInTerminal.NAME + "\r\n\r\nOK\r\n").getBytes(StandardCharsets.US_ASCII));
            } catch (Exception ignored) {
            }
        });
        terminal.start();
        PclUtilities.SerialPortCompanion companion = utilities.getSerialPortCompanion(port.getPath());
        terminal.join();
        assertNotNull(companion);
        // The probe's reader gets up to one second to finish.
        long end = System.currentTimeMillis() + 1000;
        while (aProbeReaderIsLeft() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        // This is sampled before the port and the line are closed, because closing them would
        // unblock a leftover reader and hide it.
        boolean left = aProbeReaderIsLeft();
        companion.getSerialPortDevice().close();
        line[0].close();
        assertFalse(left);
    }
}
