/*
 * Stand-in for the usb-serial driver library: the vendor/product ids and the driver for each.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class UsbProbeTable {

    private final Map<Long, Class<? extends UsbProbeEntry>> mDrivers = new HashMap<>();

    public UsbProbeTable add(int vendorId, int productId, Class<? extends UsbProbeEntry> driver) {
        mDrivers.put(key(vendorId, productId), driver);
        return this;
    }

    Class<? extends UsbProbeEntry> find(int vendorId, int productId) {
        return mDrivers.get(key(vendorId, productId));
    }

    private static long key(int vendorId, int productId) {
        return ((long) vendorId << 16) | (productId & 0xFFFF);
    }
}
