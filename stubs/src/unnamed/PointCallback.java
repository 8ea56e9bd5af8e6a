/*
 * Stand-in for the barcode library's point callback; it is also a ZXing ResultPointCallback, so it
 * can be handed to ZXing's readers as the NEED_RESULT_POINT_CALLBACK hint.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public interface PointCallback extends ResultPointCallback {
    void foundPoint(ScanPoint point);

    @Override
    default void foundPossibleResultPoint(ResultPoint point) {
        foundPoint(point instanceof ScanPoint ? (ScanPoint) point : new ScanPoint(point.getX(), point.getY()));
    }
}
