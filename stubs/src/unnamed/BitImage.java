/*
 * Stand-in for the barcode library's matrix of bits: a ZXing BitMatrix.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

public class BitImage {
    public final BitMatrix matrix;

    public BitImage(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public boolean get(int x, int y) {
        return matrix.get(x, y);
    }

    public int getWidth() {
        return matrix.getWidth();
    }

    public int getHeight() {
        return matrix.getHeight();
    }
}
