/*
 * Runs a reader thread that waits for the PCL configuration, picks the activated USB companion,
 * opens its serial port and queues each received chunk on IpTxQueue, while write sends bytes on
 * the same port. The static port is shared by all instances. connect and closeUsbSerialPort take
 * both locks, read lock first. The read loop takes only the read lock and write takes only the
 * write lock, so reads and writes may overlap but neither overlaps an open or close. findCompanion
 * must set mUsbCompanion before connect can succeed.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

import unnamed.UsbSerialPort;

class UsbThread extends ComDriverThread {

    private UsbManager mUsbManager;
    /** UsbSerialPort instance shared for USB reading and writing related services */
    private static UsbSerialPort mUsbSerialPort = null;
    /** UsbSerialPort instance read locker to ensure that read port is mutually exclusive */
    private static final Object mUsbSerialPortReadLock = new Object();
    /** UsbSerialPort instance write locker to ensure that write port is mutually exclusive */
    private static final Object mUsbSerialPortWriteLock = new Object();
    /** This flag indicates if USB logical connection is established between PCL and peripheral */
    private boolean mUsbConnected;
    /** USB companion selected for communication */
    private PclUtilities.UsbCompanion mUsbCompanion = null;
    /** Connection opened on the companion device, not null once connect opened it */
    private UsbDeviceConnection mUsbDeviceConnection = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public UsbThread(BluetoothService bluetoothService) {
        super(bluetoothService);
        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
        // Because the port field is static, a port left open by an earlier UsbThread is closed
        // here before this instance uses it.
        if (mUsbSerialPort != null) {
            try {
                mUsbSerialPort.close();
            } catch (IOException ignored) {

            }
            mUsbSerialPort = null;
        }
    }

    /**
     * Returns true only when a companion device exists, permission is held, openDevice and
     * getUsbSerialPort both return non-null and the port opens; every other case logs and returns
     * false. If the device was opened but the port is missing or fails to open, the connection and
     * the companion device are closed again. Locks are taken read then write, the same order as in
     * closeUsbSerialPort.
     */
    private boolean connect() {
        mUsbConnected = false;
        // mUsbCompanion is null until findCompanion succeeds and again after a detach, and then
        // connect takes the device-is-null branch.
        UsbDevice usbDevice = mUsbCompanion != null ? mUsbCompanion.getUsbDevice() : null;
        if (usbDevice != null) {
            PclLog.d(TAG, "UsbThread: connect to " + mUsbCompanion.getName());
            // Permission is only checked here, not requested, so a device without granted
            // permission fails every attempt.
            if (mUsbManager.hasPermission(usbDevice)) {
                mUsbDeviceConnection = mUsbCompanion.openDevice();
                if (mUsbDeviceConnection != null) {
                    synchronized (mUsbSerialPortReadLock) {
                        synchronized (mUsbSerialPortWriteLock) {
                            mUsbSerialPort = mUsbCompanion.getUsbSerialPort();
                            if (mUsbSerialPort != null) {
                                try {
                                    mUsbSerialPort.open(mUsbDeviceConnection);
                                } catch (IOException e) {
                                    // On open failure the device opened just above is closed and
                                    // released again, so a retry starts from a closed device.
                                    mUsbDeviceConnection.close();
                                    if (mUsbCompanion != null) {
                                        mUsbCompanion.closeDevice();
                                    }
                                    return false;
                                }
                                mUsbConnected = true;
                                return true;
                            } else {
                                PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
                                mUsbDeviceConnection.close();
                                mUsbCompanion.closeDevice();
                            }
                        }
                    }
                } else {
                    PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
                }
            } else {
                PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
            }
        } else {
            PclLog.e(TAG, "UsbThread: connect device is null!");
        }
        return false;
    }

    @Override
    public void cancel() {
        // super.cancel runs first. closeUsbSerialPort then waits for any read in progress to
        // release the read lock and removes the port. interrupt wakes run from a sleep so it
        // leaves through InterruptedException.
        super.cancel();
        closeUsbSerialPort();
        interrupt();
    }

    @Override
    public void close() {
        // Unlike cancel, this neither calls super.cancel nor interrupts the thread, so run starts
        // a new session unless checkIdle reports idle.
        closeUsbSerialPort();
    }

    /**
     * Closes mUsbSerialPort
     */
    public void closeUsbSerialPort() {
        PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
        mUsbConnected = false;
        synchronized (mUsbSerialPortReadLock) {
            synchronized (mUsbSerialPortWriteLock) {
                if (mUsbSerialPort != null) {
                    try {
                        mUsbSerialPort.close();
                    } catch (IOException e) {
                        PclLog.w(TAG, e);
                    }
                    mUsbSerialPort = null;
                }
            }
        }
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
    }

    /**
     * Keeps the first activated companion in the set's iteration order and returns true. It
     * returns false, leaving mUsbCompanion as it was, when mPclUtil or the set is null or no
     * companion is activated. The boolean from checkIdle is not used here.
     */
    public boolean findCompanion() throws InterruptedException {
        if (bluetoothService.mPclUtil != null) {
            Set<PclUtilities.UsbCompanion> companions = bluetoothService.mPclUtil.getUsbCompanions();
            checkIdle(new InterruptedException());

            if (companions != null) {
                for (PclUtilities.UsbCompanion companion : companions) {
                    if (companion.isActivated()) {
                        mUsbCompanion = companion;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called when a USB device is detached. If this device is the one used for
     * communication, the serial port and the device are closed and the companion is released.
     * @param device the detached device
     */
    public synchronized void onUsbDeviceDetached(UsbDevice device) {
        if (device != null) {
            PclLog.w(TAG, "UsbThread: Device detached\n" + device);
            if (mUsbCompanion != null) {
                if (device.equals(mUsbCompanion.getUsbDevice())) {
                    closeUsbSerialPort();
                    mUsbCompanion.closeDevice();
                    // With the companion cleared, connect fails with device is null until
                    // findCompanion selects one again.
                    mUsbCompanion = null;
                }
            }
        }
    }

    @Override
    public void run() {
        String activatedCompanion;
        PclLog.d(TAG, "UsbThread: Started");
        // One 8192-byte buffer is reused for every read; only the bytes actually read are copied
        // out.
        byte[] readBuf = new byte[8192];
        int nBytesRead;

        try {
            activatedCompanion = "";

            while (!checkIdle(new InterruptedException())) {
                // Wait for the PCL configuration actually to be fetched
                while (true) {
                    // Without mPclUtil the wait ends at once and findCompanion keeps returning
                    // false, so the loop below retries once a second.
                    if (bluetoothService.mPclUtil == null) {
                        break;
                    }
                    activatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();
                    if (activatedCompanion != null || checkIdle(new InterruptedException())) {
                        break;
                    }
                    Thread.sleep(1000L);
                }

                PclLog.i(TAG, "UsbThread: Activated companion = " + activatedCompanion);

                while (!findCompanion()) {
                    if (checkIdle(new InterruptedException())) {
                        break;
                    }
                    Thread.sleep(1000L);
                }

                PclLog.i(TAG, "UsbThread: Activated companion is plugged!");
                // If connect fails but checkIdle reports idle, this branch is still taken.
                // manageConnectedSocket is called, the read loop does not run because
                // mUsbConnected is false, and the disconnection steps below follow.
                if (connect() || checkIdle(new InterruptedException())) {
                    // tell message handler that client just connected
                    manageConnectedSocket();

                    while (!checkInterruption(new InterruptedException()) && mUsbConnected) {
                        Arrays.fill(readBuf, (byte) 0);
                        nBytesRead = -1;
                        synchronized (mUsbSerialPortReadLock) {
                            // read directly from the serial port
                            if (mUsbSerialPort != null) {
                                try {
                                    // The read lock is held during the read, so closeUsbSerialPort
                                    // cannot remove the port mid-read.
                                    nBytesRead = mUsbSerialPort.read(readBuf, 100);
                                } catch (IOException e) {
                                    // this error occurs at disconnection (port closed)
                                    PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                                }
                            }
                        }

                        // closeUsbSerialPort clears mUsbConnected, so this disconnection also ends
                        // the loop. nBytesRead stays -1 when the port is gone or read threw.
                        if ((nBytesRead == -1) || checkInterruption(new InterruptedException())) {
                            // tell message handler that disconnection happened
                            closeUsbSerialPort();
                            manageDisconnectedSocket();
                        } else {
                            // A read of 0 bytes queues nothing. For 37 bytes a 37-byte copy is
                            // queued, leaving readBuf free for the next read.
                            if (nBytesRead > 0) {
                                // realloc right packet size and send to queue
                                byte[] bytesRead = Arrays.copyOf(readBuf, nBytesRead);
                                IpTxQueue.put(bytesRead);
                            }
                        }
                    }
                    PclLog.w(TAG, "UsbThread: After Running && Connected");
                    manageDisconnectedSocket();
                    // read once: a detach may clear the field at any time
                    PclUtilities.UsbCompanion companion = mUsbCompanion;
                    if (companion != null) {
                        companion.closeDevice();
                    }
                } else {
                    PclLog.e(TAG, "UsbThread: connect failed!");
                    Thread.sleep(1000L);
                }
            }
        } catch (InterruptedException e) {
          PclLog.i(TAG, e);
        } finally {
            // Runs on every exit, normal or by exception, so the port and the companion device are
            // closed and a disconnection is reported.
            closeUsbSerialPort();
            PclUtilities.UsbCompanion companion = mUsbCompanion;
            if (companion != null) {
                companion.closeDevice();
            }

            // send connection lost message to dispatcher thread
            // so that manageDisconnection can be invoked there
            manageDisconnectedSocket();
            PclLog.d(TAG, "UsbThread: Ended");
        }
    }

    @Override
    public void write(byte[] buffer) throws InterruptedException {
        // Writes until all bytes are sent, checkInterruption reports true, or a write throws
        // IOException; with no port nothing is sent. Each pass copies the unsent tail. For a
        // 100-byte buffer whose first write returns 64, pos becomes 64 and the next pass writes
        // the remaining 36. A write returning 0 leaves pos unchanged, so the same bytes are tried
        // again.
        int pos = 0;
        synchronized (mUsbSerialPortWriteLock) {
            if (mUsbSerialPort != null) {
                do {
                    try {
                        // take the bytes not yet written
                        ByteBuffer writeBuffer = ByteBuffer.wrap(buffer, pos, buffer.length - pos);
                        byte[] remaining = new byte[writeBuffer.remaining()];
                        writeBuffer.get(remaining);
                        // write message to usb port
                        pos += mUsbSerialPort.write(remaining, 100);
                    } catch (IOException e) {
                        PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
                        break;
                    }
                } while (!checkInterruption(new InterruptedException()) && (pos < buffer.length));
            }
        }
    }
}
