/*
 * Stand-in for the barcode library's one-dimensional reader base (ZXing's OneDReader).
 */
package unnamed;

import java.util.Map;

public abstract class LineDecoder {

    public abstract DecodeResult decode(BinaryImage image, Map<DecodeHint, ?> hints);

    public abstract DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints);

    /**
     * How far the observed run lengths are from a pattern, as the average difference per module;
     * infinity when one run is off by more than maxIndividualVariance modules.
     */
    public static float matchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int total = 0, patternLength = 0;
        for (int i = 0; i < counters.length; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength)
            return Float.POSITIVE_INFINITY;
        float unitBarWidth = (float) total / patternLength;
        maxIndividualVariance *= unitBarWidth;
        float totalVariance = 0.0f;
        for (int i = 0; i < counters.length; i++) {
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance = Math.abs(counters[i] - scaledPattern);
            if (variance > maxIndividualVariance)
                return Float.POSITIVE_INFINITY;
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
