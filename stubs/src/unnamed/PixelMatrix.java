/*
 * Stand-in for the barcode library's matrix of bits under its sampling name: the same BitImage.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public class PixelMatrix extends BitImage {
    public PixelMatrix(BitMatrix matrix) {
        super(matrix);
    }
}
