/*
 * Stand-in for the barcode library's "point outside the image" error: a not-found error.
 */
package unnamed;

public class PointOutOfBoundsException extends BarcodeNotFoundException {
    public static PointOutOfBoundsException getInstance() {
        return new PointOutOfBoundsException();
    }
}
