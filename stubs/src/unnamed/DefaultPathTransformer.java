/*
 * Stand-in for the barcode library's grid sampler, handing on to ZXing's DefaultGridSampler.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.DefaultGridSampler;
import com.google.zxing.common.PerspectiveTransform;

public final class DefaultPathTransformer extends PathTransformer {

    private final DefaultGridSampler sampler = new DefaultGridSampler();

    @Override
    public BitImage transformPath(BitImage image, int width, int height, PointTransform path) {
        try {
            return new BitImage(sampler.sampleGrid(image.matrix, width, height, path.transform));
        } catch (NotFoundException e) {
            // ZXing throws its checked NotFoundException here; this stub throws
            // IllegalArgumentException instead.
            throw new IllegalArgumentException("grid outside the image", e);
        }
    }

    @Override
    public BitImage transformQuad(BitImage image, int width, int height, float p0x, float p0y, float p1x,
                                     float p1y, float p2x, float p2y, float p3x, float p3y, float d0x, float d0y,
                                     float d1x, float d1y, float d2x, float d2y, float d3x, float d3y) {
        // the transform takes grid (destination) points to image (pixel) points
        return transformPath(image, width, height, new PointTransform(PerspectiveTransform.quadrilateralToQuadrilateral(
                d0x, d0y, d1x, d1y, d2x, d2y, d3x, d3y, p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y)));
    }
}
