/*
 * Stand-in for the barcode library's EAN-13 reader, handing the decoding on to ZXing's EAN13Reader.
 * Failures are thrown unchecked, as this library's readers declare none.
 */
package unnamed;

import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.oned.EAN13Reader;

import java.util.Map;

public class Ean13Reader extends UpcEanReader {

    private final EAN13Reader reader = new EAN13Reader();

    private interface Read {
        Result run() throws ReaderException;
    }

    private static DecodeResult read(Read read) {
        try {
            return DecodeResult.of(read.run());
        } catch (ReaderException e) {
            // Checksum and format failures also come out as BarcodeNotFoundException, unlike
            // ZXing's own exceptions.
            throw Ean13Reader.<RuntimeException>unchecked(new BarcodeNotFoundException(e));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T unchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public DecodeResult decode(BinaryImage image, Map<DecodeHint, ?> hints) {
        return read(() -> reader.decode(image.bitmap, DecodeHint.toZxing(hints)));
    }

    @Override
    public DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints) {
        return read(() -> reader.decodeRow(rowNumber, row.bits, DecodeHint.toZxing(hints)));
    }

    @Override
    public DecodeResult decodeRow(int rowNumber, BitRow row, int[] startGuardRange, Map<DecodeHint, ?> hints) {
        return read(() -> reader.decodeRow(rowNumber, row.bits, startGuardRange, DecodeHint.toZxing(hints)));
    }

    @Override
    public int decodeMiddle(BitRow row, int[] startGuardRange, StringBuilder resultString) throws BarcodeNotFoundException {
        // The whole row must decode, checksum included, unlike ZXing's decodeMiddle, which reads
        // only digits.
        try {
            Result result = reader.decodeRow(0, row.bits, startGuardRange, null);
            resultString.append(result.getText());
            // the end guard is three modules wide around the last result point
            float module = (startGuardRange[1] - startGuardRange[0]) / 3f;
            return Math.round(result.getResultPoints()[1].getX() - 1.5f * module);
        } catch (ReaderException e) {
            throw new BarcodeNotFoundException(e);
        }
    }

    @Override
    public BarcodeType getBarcodeFormat() {
        return BarcodeType.EAN_13;
    }
}
