/*
 * Base for line-pattern decoders built on LineDecoder. It gives each subclass fixed-size scratch
 * arrays for run counts and their scores. It also has static helpers that check run proportions,
 * match measured runs against a pattern table, and raise or lower one count by the largest or
 * smallest score. The getters hand out the arrays themselves, so callers and subclasses read and
 * write the same buffers and must refill them before each use.
 */
package unnamed;

public abstract class AbstractPatternScanner extends LineDecoder {

    /**
     * Eight entries; sideCounts and centerCounts each take half that length, four.
     */
    public final int[] crossCounts = new int[8];
    public final int[] sideCounts = new int[crossCounts.length / 2];
    public final int[] centerCounts = new int[crossCounts.length / 2];

    public AbstractPatternScanner() {
    }

    /**
     * Finds the index of the smallest value in counts, keeping the first one on ties, and
     * subtracts one from scoreBuckets at that index. The loop is bounded by scoreBuckets.length,
     * so counts must be at least as long.
     */
    public static void decrementMinimum(int[] scoreBuckets, float[] counts) {
        int minIndex = 0;
        float minCount = counts[0];
        for (int i = 1; i < scoreBuckets.length; i++) {
            if (counts[i] < minCount) {
                minCount = counts[i];
                minIndex = i;
            }
        }
        scoreBuckets[minIndex]--;
    }

    /**
     * Works like decrementMinimum in reverse: adds one to weights at the index of the largest
     * score, keeping the first index on ties.
     */
    public static void incrementMaximum(int[] weights, float[] scores) {
        int maxIndex = 0;
        float maxComponent = scores[0];
        for (int index = 1; index < weights.length; ++index) {
            if (scores[index] > maxComponent) {
                maxComponent = scores[index];
                maxIndex = index;
            }
        }
        weights[maxIndex]++;
    }

    // The first two runs must make up a fixed share of all four, and no run may be ten times the smallest
    public static boolean isFinderRatio(int[] stateCount) {
        // Example: runs {10,10,2,2} give 20/24, about 0.83, which is inside the range, and the
        // largest run 10 is below 2*10, so the check passes. Only the first four entries enter the
        // ratio, but the min/max loop covers every entry.
        int firstTwoSum = stateCount[0] + stateCount[1];
        float ratio = (float) firstTwoSum / (stateCount[2] + firstTwoSum + stateCount[3]);
        if (ratio >= 0.7916667F && ratio <= 0.89285713F) {
            int minCount = Integer.MAX_VALUE;
            int maxCount = Integer.MIN_VALUE;
            for (int count : stateCount) {
                if (count > maxCount) {
                    maxCount = count;
                }
                if (count < minCount) {
                    minCount = count;
                }
            }
            if (maxCount < minCount * 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first pattern whose variance against the measured lengths is below
     * 0.2, with 0.45 passed on as the per-run limit. Table order therefore decides ties, and if
     * nothing fits the shared exception instance is thrown.
     */
    public static int findBestMatch(int[] segmentLengths, int[][] patterns) throws BarcodeNotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            int[] currentPattern = patterns[i];
            float variance = LineDecoder.matchVariance(segmentLengths, currentPattern, 0.45f);
            if (variance < 0.2f) {
                return i;
            }
        }
        throw BarcodeNotFoundException.getInstance();
    }

    public final int[] getCrossCounts() {
        return this.crossCounts;
    }

    public final int[] runCounts = new int[4];

    public final int[] getRunCounts() {
        return this.runCounts;
    }

    public final float[] runWeights = new float[4];

    public final int[] getCenterCounts() {
        return this.centerCounts;
    }

    public final float[] runScores = new float[4];

    public final float[] getRunScores() {
        return this.runScores;
    }

    public final int[] getSideCounts() {
        return this.sideCounts;
    }

    public final float[] getRunWeights() {
        return this.runWeights;
    }
}
