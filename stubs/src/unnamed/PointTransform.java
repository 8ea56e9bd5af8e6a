/*
 * Stand-in for the barcode library's perspective transform: a ZXing PerspectiveTransform.
 */
package unnamed;

import com.google.zxing.common.PerspectiveTransform;

public final class PointTransform {
    public final PerspectiveTransform transform;

    public PointTransform(PerspectiveTransform transform) {
        this.transform = transform;
    }
}
