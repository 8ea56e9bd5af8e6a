/*
 * Stand-in for the usb-serial driver library: a CDC-ACM style driver for the terminal's USB
 * port. Data goes over the first bulk IN/OUT endpoint pair; the DTR/RTS lines are set with the
 * CDC SET_CONTROL_LINE_STATE request.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class UsbIngenicoDriver implements UsbProbeEntry {

    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort = new Port();

    public UsbIngenicoDriver(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private class Port implements UsbSerialPort {
        private UsbDeviceConnection mConnection;
        private UsbInterface mInterface;
        private UsbEndpoint mIn;
        private UsbEndpoint mOut;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (mConnection != null)
                throw new IOException("already open");
            for (int i = 0; i < mDevice.getInterfaceCount() && mIn == null; i++) {
                UsbInterface usbInterface = mDevice.getInterface(i);
                UsbEndpoint in = null, out = null;
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                        continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                        in = endpoint;
                    else
                        out = endpoint;
                }
                if (in != null && out != null) {
                    mInterface = usbInterface;
                    mIn = in;
                    mOut = out;
                }
            }
            if (mIn == null)
                throw new IOException("no bulk endpoints");
            if (!connection.claimInterface(mInterface, true))
                throw new IOException("cannot claim interface");
            mConnection = connection;
        }

        @Override
        public void close() throws IOException {
            if (mConnection == null)
                throw new IOException("not open");
            mConnection.releaseInterface(mInterface);
            mConnection = null;
            mIn = mOut = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMs) throws IOException {
            if (mConnection == null)
                throw new IOException("not open");
            int read = mConnection.bulkTransfer(mIn, dest, dest.length, timeoutMs);
            return Math.max(read, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMs) throws IOException {
            if (mConnection == null)
                throw new IOException("not open");
            int written = mConnection.bulkTransfer(mOut, src, src.length, timeoutMs);
            if (written < 0)
                throw new IOException("write failed");
            return written;
        }

        @Override
        public void setParameters(boolean dtr, boolean rts) throws IOException {
            if (mConnection == null)
                throw new IOException("not open");
            int value = (dtr ? 1 : 0) | (rts ? 2 : 0);
            mConnection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_CONTROL_LINE_STATE, value,
                    mInterface.getId(), null, 0, 1000);
        }

        @Override
        public UsbProbeEntry getProbeEntry() {
            return UsbIngenicoDriver.this;
        }
    }
}
