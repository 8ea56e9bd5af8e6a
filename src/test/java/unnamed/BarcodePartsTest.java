package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BarcodePartsTest {

    private static BitMatrix ean13(String code) {
        return new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 300, 60);
    }

    /**
     * Set bits become opaque black pixels and the rest white, and the image is then binarized
     * again as a real scan would be.
     */
    private static BinaryImage image(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return new BinaryImage(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels))));
    }

    @Test
    public void upcADecodesFromARowAndFromAnImageAndRefusesOtherEan13() {
        // An EAN-13 starting with 0 is a UPC-A code, and the reader returns the 12 digits without
        // that 0. Row 30 is mid-height of the 60-pixel image.
        BitMatrix code = ean13("0036000291452");
        DecodeResult fromRow = new UpcAReader().decodeRow(30, new BitRow(code.getRow(30, null)), null);
        assertEquals("036000291452", fromRow.getText());
        assertEquals(BarcodeType.UPC_A, fromRow.getBarcodeFormat());
        assertEquals("036000291452", new UpcAReader().decode(image(code), null).getText());

        // An EAN-13 with a non-zero first digit is refused as a format error, while a blank row is
        // reported as not found.
        Throwable refused = assertThrows(Throwable.class,
                () -> new UpcAReader().decodeRow(30, new BitRow(ean13("5901234123457").getRow(30, null)), null));
        assertTrue(refused instanceof BarcodeFormatException);
        Throwable blank = assertThrows(Throwable.class, () -> new UpcAReader().decodeRow(0, new BitRow(new BitArray(300)), null));
        assertTrue(blank instanceof BarcodeNotFoundException);
    }

    /** An alignment pattern: a dark ring, a light ring and a dark centre, one module each. */
    private static BitImage alignmentPattern(int module) {
        // With module 3 the pattern covers pixels 20–34 and its centre module 26–28, so the centre
        // lies near 27.5.
        BitMatrix matrix = new BitMatrix(60, 60);
        int origin = 20;
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 5; x++) {
                boolean dark = x == 0 || y == 0 || x == 4 || y == 4 || (x == 2 && y == 2);
                if (dark)
                    matrix.setRegion(origin + x * module, origin + y * module, module, module);
            }
        return new BitImage(matrix);
    }

    @Test
    public void alignmentPatternIsFoundAndItsCandidatesReported() throws Exception {
        List<ScanPoint> reported = new ArrayList<>();
        PatternCenter center = new FinderScanner(alignmentPattern(3), 10, 10, 40, 40, 3f, reported::add).find();
        assertEquals(27.5f, center.getX(), 1f);
        assertEquals(27.5f, center.getY(), 1f);
        assertTrue(reported.size() >= 1);

        assertThrows(BarcodeNotFoundException.class,
                () -> new FinderScanner(new BitImage(new BitMatrix(60, 60)), 10, 10, 40, 40, 3f, reported::add).find());
    }

    @Test
    public void pointsAreClampedToTheImageAndTheGridIsSampled() throws Exception {
        BitImage matrix = new BitImage(new BitMatrix(80, 60));
        float[] points = {-1f, 5f, 80f, 60f};
        // Points one pixel outside are pulled onto the edge: -1 → 0, 80 → 79 and 60 → 59. A point
        // at 200 on an 80-wide image throws instead.
        PathTransformer.clampToBounds(matrix, points);
        assertArrayEquals(new float[]{0f, 5f, 79f, 59f}, points, 0f);
        assertThrows(BarcodeNotFoundException.class, () -> PathTransformer.clampToBounds(matrix, new float[]{200f, 5f}));

        // The top-left and bottom-right quadrants are dark. Mapping the image corners onto a 2×2
        // grid samples one point per quadrant, so the diagonal cells are dark and the others
        // light.
        BitMatrix checker = new BitMatrix(40, 40);
        checker.setRegion(0, 0, 20, 20);
        checker.setRegion(20, 20, 20, 20);
        BitImage sampled = PathTransformer.getInstance().transformQuad(new BitImage(checker), 2, 2,
                0f, 0f, 40f, 0f, 40f, 40f, 0f, 40f, 0f, 0f, 2f, 0f, 2f, 2f, 0f, 2f);
        assertTrue(sampled.get(0, 0) && sampled.get(1, 1));
        assertTrue(!sampled.get(1, 0) && !sampled.get(0, 1));
    }

    @Test
    public void finderRatioAndBestMatch() throws Exception {
        assertTrue(AbstractPatternScanner.isFinderRatio(new int[]{8, 3, 1, 1}));
        assertTrue(!AbstractPatternScanner.isFinderRatio(new int[]{1, 1, 1, 1}));
        int[][] patterns = {{1, 8, 4, 1}, {3, 6, 4, 1}, {3, 4, 6, 1}};
        // The input sums to 28 and the patterns to 14. Halved it is {3,6,4,1}, an exact match for
        // index 1, while {9,1,1,9} matches none.
        assertEquals(1, AbstractPatternScanner.findBestMatch(new int[]{6, 12, 8, 2}, patterns));
        assertThrows(BarcodeNotFoundException.class, () -> AbstractPatternScanner.findBestMatch(new int[]{9, 1, 1, 9}, patterns));
    }

    @Test
    public void gtinTextGetsItsCheckDigitFromTheBits() {
        // Four 10-bit groups, most significant bit first, occupy bits 0–39.
        BitArray bits = new BitArray(40);
        int[] groups = {501, 234, 567, 890};
        for (int g = 0; g < 4; g++)
            for (int b = 0; b < 10; b++)
                if ((groups[g] >> (9 - b) & 1) == 1)
                    bits.set(g * 10 + b);
        Gs1Encoder encoder = new Gs1Encoder(new BitRow(bits)) {
        };
        StringBuilder text = new StringBuilder();
        encoder.appendGtinPrefix(text, 0);
        // The check digit follows GS1 mod 10: weights 3,1,3,… from the right over 9501234567890
        // sum to 117, giving 3.
        assertEquals("(01)95012345678903", text.toString());
    }

    @Test
    public void urlToTextBecomesABookmark() {
        // "URLTO:title:uri" yields the title and the URI. Text without the URLTO prefix yields
        // null.
        BookmarkResult bookmark = new UrlToParser().parse(new DecodeResult("URLTO:Negozio:http://example.com/a", null, null, null));
        assertEquals("http://example.com/a", bookmark.getUri());
        assertEquals("Negozio", bookmark.getTitle());
        assertNull(new UrlToParser().parse(new DecodeResult("http://example.com", null, null, null)));
    }
}
