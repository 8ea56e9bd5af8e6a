package unnamed;

/**
 * Maps image points through a transform; holds a shared default instance.
 */
public abstract class PathTransformer {

	public abstract BitImage transformPath(BitImage image, int width, int height, PointTransform path);

	public abstract BitImage transformQuad(BitImage image, int width, int height,
			float pixel0X, float pixel0Y, float pixel1X, float pixel1Y, float pixel2X, float pixel2Y, float pixel3X,
			float pixel3Y, float dest0X, float dest0Y, float dest1X, float dest1Y, float dest2X, float dest2Y,
			float dest3X, float dest3Y);

	/**
	 * @return The shared instance.
	 */
	public static PathTransformer getInstance() {
		return instance;
	}

	/**
	 * Public and not final, so callers can replace it; getInstance returns whatever is set at the
	 * time.
	 */
	public static PathTransformer instance
			= new DefaultPathTransformer();

	/**
	 * Moves points lying just outside the image (at -1 or at the width/height)
	 * onto its edge. Points are checked from each end of the array while the
	 * previous point needed moving.
	 */
	public static void clampToBounds(final BitImage matrix, final float[] corners) throws BarcodeNotFoundException {
		// Each pass stops at the first point that needed no nudge. An empty array leaves both
		// passes without work.
		final int width = matrix.getWidth();
		final int height = matrix.getHeight();
		final int numPoints = corners.length;

		// Check points from the start of the array:
		boolean nudged = true;
		// The bound numPoints - 1 keeps i + 1 in range.
		for (int i = 0; i < numPoints - 1 && nudged; i += 2) {
			final int x = (int) corners[i];
			final int y = (int) corners[i + 1];
			// The int cast truncates toward zero, so -1.7 becomes -1 and is moved to 0, and width
			// + 0.5 becomes width and is moved to width - 1. Anything further out throws.
			if (x < -1 || x > width || y < -1 || y > height) {
				throw BarcodeNotFoundException.getInstance();
			}
			nudged = false;
			if (x == -1) {
				corners[i] = 0.0f;
				nudged = true;
			} else if (x == width) {
				corners[i] = width - 1;
				nudged = true;
			}
			if (y == -1) {
				corners[i + 1] = 0.0f;
				nudged = true;
			} else if (y == height) {
				corners[i + 1] = height - 1;
				nudged = true;
			}
		}

		// Check points from the end of the array:
		nudged = true;
		// Same rules as the forward pass, but starting from the last point.
		for (int i = corners.length - 2; i >= 0 && nudged; i -= 2) {
			final int x = (int) corners[i];
			final int y = (int) corners[i + 1];
			if (x < -1 || x > width || y < -1 || y > height) {
				throw BarcodeNotFoundException.getInstance();
			}
			nudged = false;
			if (x == -1) {
				corners[i] = 0.0f;
				nudged = true;
			} else if (x == width) {
				corners[i] = width - 1;
				nudged = true;
			}
			if (y == -1) {
				corners[i + 1] = 0.0f;
				nudged = true;
			} else if (y == height) {
				corners[i + 1] = height - 1;
				nudged = true;
			}
		}
	}
}
