/*
 * Stand-in for the barcode library's pattern centre: a point with the module size it was seen at.
 */
package unnamed;

public final class PatternCenter extends ScanPoint {
    private final float estimatedModuleSize;

    public PatternCenter(float x, float y, float estimatedModuleSize) {
        super(x, y);
        this.estimatedModuleSize = estimatedModuleSize;
    }

    /** The same centre seen again: close in position and in module size. */
    public boolean aboutEquals(float moduleSize, float i, float j) {
        if (Math.abs(i - getY()) <= moduleSize && Math.abs(j - getX()) <= moduleSize) {
            float difference = Math.abs(moduleSize - estimatedModuleSize);
            return difference <= 1.0f || difference <= estimatedModuleSize;
        }
        return false;
    }

    /** The average of this centre and a new sighting. */
    public PatternCenter combineEstimate(float i, float j, float newModuleSize) {
        return new PatternCenter((getX() + j) / 2.0f, (getY() + i) / 2.0f, (estimatedModuleSize + newModuleSize) / 2.0f);
    }
}
