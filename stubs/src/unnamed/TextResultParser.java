/*
 * Stand-in for the barcode library's parser of scanned text (ZXing's ResultParser).
 */
package unnamed;

public abstract class TextResultParser {

    /** The text scanned, without a leading byte-order mark. */
    public static String getText(DecodeResult result) {
        String text = result.getText();
        return text.startsWith("\ufeff") ? text.substring(1) : text;
    }

    public abstract Object parse(DecodeResult result);
}
