/*
 * Stand-in for the terminal seen as a USB device: the bulk transfers of a connection reach the
 * StandInTerminal, which answers the "ATI" identification request with its name.
 */
package stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@Implements(UsbDeviceConnection.class)
public class ShadowTerminalUsbConnection {

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private byte[] pending = new byte[0];

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    /**
     * Always returns 0 and transfers nothing, unlike Android, which performs the request.
     */
    @Implementation
    protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        return 0;
    }

    @Implementation
    protected void close() {
    }

    /**
     * The timeout is ignored and reads return at once, unlike Android.
     */
    @Implementation
    protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            received.write(buffer, 0, length);
            String request = received.toString(StandardCharsets.US_ASCII);
            if (request.endsWith("\r")) {
                received.reset();
                if (request.trim().equals("ATI"))
                    pending = ("\r\n" + StandInTerminal.NAME + "\r\n\r\nOK\r\n").getBytes(StandardCharsets.US_ASCII);
            }
            return length;
        }
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, 0, n);
        byte[] rest = new byte[pending.length - n];
        System.arraycopy(pending, n, rest, 0, rest.length);
        pending = rest;
        return n;
    }
}
