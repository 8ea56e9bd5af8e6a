/*
 * Searches a rectangle of a bit image for three runs along a row: unset, set, unset, each about
 * one module wide. Rows are scanned outward from the middle, and each row candidate is confirmed
 * by a vertical cross-check on its center column. Candidates are kept in possibleCenters, and one
 * is returned as soon as a second sighting agrees with a stored one; otherwise the first stored
 * candidate is the fallback. crossCounts is a reused buffer, so one instance must not scan from
 * two threads at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FinderScanner {
    public final BitImage image;
    /**
     * Candidates seen once; a later agreeing sighting merges with one instead of being added.
     */
    public final List<PatternCenter> possibleCenters;
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final float moduleSize;
    public final int[] crossCounts;
    public final PointCallback resultCallback;

    public FinderScanner(BitImage image, int startX, int startY, int width, int height, float moduleSize, PointCallback resultCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<>(5);
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        // Scratch counts for crossCheckVertical, cleared at the start of each call.
        this.crossCounts = new int[3];
        this.resultCallback = resultCallback;
    }

    /**
     * Center of the middle run, given the index just past the last run: end minus the last run
     * minus half the middle run. Example: runs {4,4,4} ending at 20 give 20 - 4 - 2 = 14.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return end - stateCount[2] - stateCount[1] / 2.0f;
    }

    /**
     * Walks column centerJ up and then down from startI, counting the set run through startI into
     * index 1 and the unset runs above and below into indexes 0 and 2. Any run longer than
     * maxCount, or a set run reaching the image edge, yields NaN.
     */
    public final float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        int i;
        BitImage image = this.image;
        int maxI = image.getHeight();
        int[] stateCount = this.crossCounts;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        // Upward over the set run; the counter advances after each step, so it ends equal to the
        // number of pixels passed.
        for (i = startI; i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount; stateCount[1] = stateCount[1] + 1) {
            i--;
        }
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        // An unset run that reaches the top edge is still accepted; only its length is limited.
        while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
            stateCount[0] = stateCount[0] + 1;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }
        // Starts at the pixel after startI, so startI is counted once, in the upward pass.
        for (i = startI + 1; i < maxI && image.get(centerJ, i) && stateCount[1] <= maxCount; stateCount[1] = stateCount[1] + 1) {
            i++;
        }
        if (i == maxI || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i < maxI && !image.get(centerJ, i) && stateCount[2] <= maxCount) {
            stateCount[2] = stateCount[2] + 1;
            i++;
        }
        if (stateCount[2] > maxCount) {
            return Float.NaN;
        }
        // Rejects when the vertical total differs from the horizontal one by 40% or more. With a
        // horizontal total of 12, a difference of 4 passes (20 < 24) and 5 fails (25 >= 24).
        if (Math.abs(((stateCount[0] + stateCount[1]) + stateCount[2]) - originalStateCountTotal) * 5 >= originalStateCountTotal * 2 || !isSizeConsistent(stateCount)) {
            return Float.NaN;
        }
        return centerFromEnd(stateCount, i);
    }

    public PatternCenter find() throws BarcodeNotFoundException {
        int startI = this.startY + (this.height / 2);
        int[] stateCount = new int[3];
        int maxJ = this.startX + this.width;
        for (int iGen = 0; iGen < this.height; iGen++) {
            // Visits rows in the order middle, -1, +1, -2, +2 and so on, so rows nearest the
            // middle are tried first.
            int i = startI + ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int j = this.startX;
            // Skips leading unset pixels, because a run cut off by the region edge has an unknown
            // length.
            while (j < maxJ && !this.image.get(j, i)) {
                j++;
            }
            // State 1 counts the set run into index 1 and state 2 counts the following unset run
            // into index 2. Index 0 holds the unset run before them and is filled only when the
            // window shifts.
            int currentState = 0;
            while (j < maxJ) {
                if (this.image.get(j, i)) {
                    if (currentState == 1) {
                        stateCount[1] = stateCount[1] + 1;
                    } else if (currentState == 2) {
                        // A set pixel ends the trailing unset run, so the three runs are complete
                        // and j is the index just past them.
                        if (isSizeConsistent(stateCount)) {
                            PatternCenter center = handlePossibleCenter(stateCount, i, j);
                            if (center != null) {
                                return center;
                            }
                        }
                        // Shifts the window: the trailing unset run becomes the leading one, and
                        // the current pixel starts a new set run.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        currentState++;
                        stateCount[currentState] = stateCount[currentState] + 1;
                    }
                } else {
                    if (currentState == 1) {
                        currentState++;
                    }
                    stateCount[currentState] = stateCount[currentState] + 1;
                }
                j++;
            }
            // Runs still open at the region edge are tested with maxJ as their end.
            if (isSizeConsistent(stateCount)) {
                PatternCenter center = handlePossibleCenter(stateCount, i, maxJ);
                if (center != null) {
                    return center;
                }
            }
        }
        // With no confirmed match, falls back to the first single sighting, or fails if there was
        // none.
        if (this.possibleCenters.isEmpty()) {
            throw BarcodeNotFoundException.getInstance();
        }
        return this.possibleCenters.get(0);
    }

    /**
     * True only when every run is strictly within half a module of moduleSize: with moduleSize 4,
     * runs of 3 or 5 pass and runs of 2 or 6 fail. The first window of a row still has index 0 at
     * zero, which fails whenever moduleSize is positive.
     */
    public final boolean isSizeConsistent(int[] stateCount) {
        float moduleSize = this.moduleSize;
        float maxVariance = moduleSize / 2.0f;
        for (int size : stateCount) {
            if (Math.abs(moduleSize - size) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a merged center only when the candidate agrees with one already stored. A first
     * sighting is stored, reported to the callback, and null is returned so scanning continues.
     * The vertical check allows each run up to twice the horizontal middle run.
     */
    public final PatternCenter handlePossibleCenter(int[] stateCount, int i, int j) {
        int stateCountTotal = (stateCount[0] + stateCount[1]) + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        float centerI = crossCheckVertical(i, (int) centerJ, stateCount[1] * 2, stateCountTotal);
        if (Float.isNaN(centerI)) {
            return null;
        }
        // Module size is estimated as the mean of the three horizontal runs.
        float estimatedModuleSize = ((float) ((stateCount[0] + stateCount[1]) + stateCount[2])) / 3.0f;
        for (PatternCenter center : this.possibleCenters) {
            if (center.aboutEquals(estimatedModuleSize, centerI, centerJ)) {
                return center.combineEstimate(centerI, centerJ, estimatedModuleSize);
            }
        }
        // Stored with x (the column) first, then y (the row).
        PatternCenter point = new PatternCenter(centerJ, centerI, estimatedModuleSize);
        this.possibleCenters.add(point);
        if (this.resultCallback != null) {
            this.resultCallback.foundPoint(point);
        }
        return null;
    }
}
