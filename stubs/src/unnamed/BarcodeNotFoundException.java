/*
 * Stand-in for the barcode library's "not found" error (ZXing's NotFoundException).
 */
package unnamed;

public class BarcodeNotFoundException extends Exception {
    public BarcodeNotFoundException() {
    }

    public BarcodeNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * A new exception on each call, while ZXing's NotFoundException is one shared instance.
     */
    public static BarcodeNotFoundException getInstance() {
        return new BarcodeNotFoundException();
    }
}
