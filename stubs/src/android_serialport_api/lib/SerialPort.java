/*
 * Stand-in for the serial-port library that no registry serves: opens the device node as a file
 * and streams its bytes. The line speed and flags cannot be set from Java; the node keeps the
 * settings the system gave it.
 */
package android_serialport_api.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream mInput;
    private final FileOutputStream mOutput;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        // Throws at once, while the library first tries to widen the node's permissions through
        // su.
        if (!device.canRead() || !device.canWrite())
            throw new SecurityException("no read/write access to " + device);
        mInput = new FileInputStream(device);
        mOutput = new FileOutputStream(device, true);
    }

    public InputStream getInputStream() {
        return mInput;
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }

    public void close() {
        try {
            mInput.close();
            mOutput.close();
        } catch (IOException ignored) {
        }
    }
}
