package unnamed;

import java.io.Serializable;

/**
 * A terminal reply with a result code and an amount in cents.
 */
public class DeviceInfo implements Serializable {
    public int resultCode;
    /**
     * Cents kept as text, so no floating-point rounding touches the amount.
     */
    public String amount;
}
