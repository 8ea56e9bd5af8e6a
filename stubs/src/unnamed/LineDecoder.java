/*
 * Stand-in for the barcode library's one-dimensional reader base (ZXing's OneDReader).
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

public abstract class LineDecoder {

    public abstract DecodeResult decode(BinaryImage image, Map<DecodeHint, ?> hints);

    public abstract DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints);

    /**
     * How far the observed run lengths are from a pattern, as the average difference per module;
     * infinity when one run is off by more than maxIndividualVariance modules (ZXing's own rule).
     */
    public static float matchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        return Variance.of(counters, pattern, maxIndividualVariance);
    }

    /** ZXing's one-dimensional reader, for its pattern variance. */
    private static final class Variance extends OneDReader {
        static float of(int[] counters, int[] pattern, float maxIndividualVariance) {
            return patternMatchVariance(counters, pattern, maxIndividualVariance);
        }

        @Override
        public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) {
            throw new UnsupportedOperationException();
        }
    }
}
