/*
 * Holds two int values that can be set either directly or as an orientation-relative pair that
 * swaps sides when flipped. setDefaults fixes the direct values and drops any flip values, and
 * setFlipValues stores the relative pair and applies it for the current orientation. setFlipped
 * reapplies whichever set applies. Integer.MIN_VALUE means not given, which lets a default show
 * through.
 */
package unnamed;

public class MirroredPair {
    public int firstValue = 0;
    public int secondValue = 0;
    /**
     * Relative values; MIN_VALUE marks a side that has none, so its default is used.
     */
    public int flippedFirst = Integer.MIN_VALUE;
    public int flippedSecond = Integer.MIN_VALUE;
    public int defaultFirst = 0;
    public int defaultSecond = 0;
    public boolean flipped = false;
    public boolean hasFlipValues = false;

    /**
     * Reads secondValue normally and firstValue when flipped; getSecondary is the reverse.
     */
    public int getPrimary() {
        return this.flipped ? this.firstValue : this.secondValue;
    }

    public int getFirstValue() {
        return this.firstValue;
    }

    public int getSecondValue() {
        return this.secondValue;
    }

    public int getSecondary() {
        return this.flipped ? this.secondValue : this.firstValue;
    }

    /**
     * Clears hasFlipValues, so a later orientation change restores these defaults instead of
     * reapplying older flip values. A MIN_VALUE argument leaves that side unchanged.
     */
    public void setDefaults(int first, int second) {
        this.hasFlipValues = false;
        if (first != Integer.MIN_VALUE) {
            this.firstValue = first;
            this.defaultFirst = first;
        }
        if (second != Integer.MIN_VALUE) {
            this.secondValue = second;
            this.defaultSecond = second;
        }
    }

    /**
     * Acts only on a real change. Example: defaults (1,2) and flip values (10, MIN) give (10,2)
     * unflipped. Flipping then sets firstValue to the default 1, since flippedSecond is unset, and
     * secondValue to 10 from flippedFirst.
     */
    public void setFlipped(boolean flipped) {
        int newSecond;
        if (flipped != this.flipped) {
            this.flipped = flipped;
            if (this.hasFlipValues) {
                if (flipped) {
                    if (this.flippedSecond == Integer.MIN_VALUE) {
                        this.firstValue = this.defaultFirst;
                    } else {
                        this.firstValue = this.flippedSecond;
                    }
                    if (this.flippedFirst == Integer.MIN_VALUE) {
                        newSecond = this.defaultSecond;
                    } else {
                        newSecond = this.flippedFirst;
                    }
                } else {
                    if (this.flippedFirst == Integer.MIN_VALUE) {
                        this.firstValue = this.defaultFirst;
                    } else {
                        this.firstValue = this.flippedFirst;
                    }
                    if (this.flippedSecond == Integer.MIN_VALUE) {
                        newSecond = this.defaultSecond;
                    } else {
                        newSecond = this.flippedSecond;
                    }
                }
                this.secondValue = newSecond;
            } else {
                this.firstValue = this.defaultFirst;
                this.secondValue = this.defaultSecond;
            }
        }
    }

    public void setFlipValues(int first, int second) {
        this.flippedFirst = first;
        this.flippedSecond = second;
        this.hasFlipValues = true;
        // When flipped, the pair is applied crosswise: second goes to firstValue and first goes to
        // secondValue.
        if (this.flipped) {
            if (second != Integer.MIN_VALUE) {
                this.firstValue = second;
            }
            if (first != Integer.MIN_VALUE) {
                this.secondValue = first;
            }
        } else {
            if (first != Integer.MIN_VALUE) {
                this.firstValue = first;
            }
            if (second != Integer.MIN_VALUE) {
                this.secondValue = second;
            }
        }
    }
}
