/*
 * Stand-in for the usb-serial driver library: a driver bound to one USB device, owning its ports.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbProbeEntry {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
