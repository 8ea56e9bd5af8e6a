/*
 * Stand-in for the barcode library's point type: a ZXing ResultPoint.
 */
package unnamed;

import com.google.zxing.ResultPoint;

public class ScanPoint extends ResultPoint {
    public ScanPoint(float x, float y) {
        super(x, y);
    }
}
