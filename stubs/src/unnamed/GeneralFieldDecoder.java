/*
 * Stand-in for the barcode library's general field decoder: numbers read from runs of bits.
 */
package unnamed;

public final class GeneralFieldDecoder {
    private final BitRow information;

    public GeneralFieldDecoder(BitRow information) {
        this.information = information;
    }

    /** The unsigned number in the bits pos..pos+bits, most significant first. */
    public int extractNumericValue(int pos, int bits) {
        int value = 0;
        for (int i = 0; i < bits; ++i)
            if (information.get(pos + i))
                value |= 1 << (bits - i - 1);
        return value;
    }
}
