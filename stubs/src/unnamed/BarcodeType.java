/*
 * Stand-in for the barcode library's format type, handing on to ZXing's BarcodeFormat.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

public enum BarcodeType {
    UPC_A(BarcodeFormat.UPC_A),
    EAN_13(BarcodeFormat.EAN_13);

    final BarcodeFormat format;

    BarcodeType(BarcodeFormat format) {
        this.format = format;
    }

    static BarcodeType of(BarcodeFormat format) {
        for (BarcodeType type : values())
            if (type.format == format)
                return type;
        // Only these two formats exist here, and any other throws, though ZXing knows many more.
        throw new IllegalArgumentException(String.valueOf(format));
    }
}
