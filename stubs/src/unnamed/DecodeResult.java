/*
 * Stand-in for the barcode library's decoding result (ZXing's Result): the text, its points, its
 * format and metadata (the raw bytes are not kept).
 */
package unnamed;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.Map;

public class DecodeResult {
    private final String text;
    private final ScanPoint[] points;
    private final BarcodeType type;
    private Map<Object, Object> metadata;

    public DecodeResult(String text, byte[] rawBytes, ScanPoint[] points, BarcodeType type) {
        this.text = text;
        this.points = points;
        this.type = type;
    }

    static DecodeResult of(Result result) {
        ResultPoint[] found = result.getResultPoints();
        ScanPoint[] points = new ScanPoint[found == null ? 0 : found.length];
        for (int i = 0; i < points.length; i++)
            points[i] = new ScanPoint(found[i].getX(), found[i].getY());
        DecodeResult decoded = new DecodeResult(result.getText(), result.getRawBytes(), points,
                BarcodeType.of(result.getBarcodeFormat()));
        if (result.getResultMetadata() != null)
            decoded.putAllMetadata(new HashMap<>(result.getResultMetadata()));
        return decoded;
    }

    public String getText() {
        return text;
    }

    public ScanPoint[] getResultPoints() {
        return points;
    }

    public BarcodeType getBarcodeFormat() {
        return type;
    }

    public Map<Object, Object> getResultMetadata() {
        return metadata;
    }

    public void putAllMetadata(Map<?, ?> values) {
        if (metadata == null)
            metadata = new HashMap<>();
        metadata.putAll(values);
    }
}
