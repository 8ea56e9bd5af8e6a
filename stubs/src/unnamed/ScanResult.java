/*
 * Stand-in for the barcode library's decoded text (ZXing's Result): the text read.
 */
package unnamed;

public class ScanResult {
    private final String text;

    public ScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
