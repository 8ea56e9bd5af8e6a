/*
 * Stand-in for the usb-serial driver library: finds the attached devices listed in a probe table
 * and builds their drivers.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbProber {

    private final UsbProbeTable mTable;

    public UsbProber(UsbProbeTable table) {
        mTable = table;
    }

    public List<UsbProbeEntry> probe(UsbManager usbManager) {
        List<UsbProbeEntry> entries = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbProbeEntry entry = findEntry(device);
            if (entry != null)
                entries.add(entry);
        }
        return entries;
    }

    public UsbProbeEntry findEntry(UsbDevice device) {
        Class<? extends UsbProbeEntry> driver = mTable.find(device.getVendorId(), device.getProductId());
        if (driver == null)
            return null;
        try {
            return driver.getConstructor(UsbDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
