/*
 * Stand-in for the barcode library's "no pattern found" error: a not-found error.
 */
package unnamed;

public class PatternNotFoundException extends BarcodeNotFoundException {
    public static PatternNotFoundException getInstance() {
        return new PatternNotFoundException();
    }
}
