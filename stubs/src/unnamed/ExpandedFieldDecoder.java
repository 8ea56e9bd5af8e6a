/*
 * Stand-in for the barcode library's expanded (GS1 DataBar) decoder base: the decoder of a row's
 * numeric fields.
 */
package unnamed;

public abstract class ExpandedFieldDecoder {
    private final GeneralFieldDecoder fieldDecoder;

    public ExpandedFieldDecoder(BitRow information) {
        this.fieldDecoder = new GeneralFieldDecoder(information);
    }

    public final GeneralFieldDecoder getFieldDecoder() {
        return fieldDecoder;
    }
}
