/*
 * Stand-in for the barcode library's row of bits: a ZXing BitArray.
 */
package unnamed;

import com.google.zxing.common.BitArray;

public class BitRow {
    public final BitArray bits;

    public BitRow(BitArray bits) {
        this.bits = bits;
    }

    public boolean get(int i) {
        return bits.get(i);
    }
}
