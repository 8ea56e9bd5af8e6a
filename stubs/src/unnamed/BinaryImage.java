/*
 * Stand-in for the barcode library's black-and-white image: a ZXing BinaryBitmap.
 */
package unnamed;

import com.google.zxing.BinaryBitmap;

public class BinaryImage {
    public final BinaryBitmap bitmap;

    public BinaryImage(BinaryBitmap bitmap) {
        this.bitmap = bitmap;
    }
}
