/*
 * Stand-in for the barcode library's expanded (GS1 DataBar) decoder base: the bits of a row and
 * the decoder of its numeric fields.
 */
package unnamed;

public abstract class ExpandedFieldDecoder {
    private final BitRow information;
    private final GeneralFieldDecoder fieldDecoder;

    public ExpandedFieldDecoder(BitRow information) {
        this.information = information;
        this.fieldDecoder = new GeneralFieldDecoder(information);
    }

    public final BitRow getInformation() {
        return information;
    }

    public final GeneralFieldDecoder getFieldDecoder() {
        return fieldDecoder;
    }
}
