/*
 * Stand-in for the barcode library's UPC/EAN reader base (ZXing's UPCEANReader).
 */
package unnamed;

import java.util.Map;

public abstract class UpcEanReader extends LineDecoder {

    public abstract DecodeResult decodeRow(int rowNumber, BitRow row, int[] startGuardRange, Map<DecodeHint, ?> hints);

    /** Appends the digits between the guards and returns where the end guard starts. */
    public abstract int decodeMiddle(BitRow row, int[] startGuardRange, StringBuilder resultString)
            throws BarcodeNotFoundException;

    public abstract BarcodeType getBarcodeFormat();
}
