/*
 * Stand-in for the barcode library's format error (ZXing's FormatException): the code read is not
 * of the format asked for.
 */
package unnamed;

public class BarcodeFormatException extends Exception {
    /**
     * A new exception on each call, while ZXing hands out a shared instance.
     */
    public static BarcodeFormatException getInstance() {
        return new BarcodeFormatException();
    }
}
