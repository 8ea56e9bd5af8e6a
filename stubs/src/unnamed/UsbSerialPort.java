/*
 * Stand-in for the usb-serial driver library: one serial port of a USB device.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /** Returns the bytes read, 0 when nothing came before the timeout. */
    int read(byte[] dest, int timeoutMs) throws IOException;

    int write(byte[] src, int timeoutMs) throws IOException;

    /** Sets the DTR and RTS lines. */
    void setParameters(boolean dtr, boolean rts) throws IOException;

    UsbProbeEntry getProbeEntry();
}
