/*
 * Stand-in for the barcode library's decode hints, handing on to ZXing's DecodeHintType.
 */
package unnamed;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

public enum DecodeHint {
    NEED_RESULT_POINT_CALLBACK(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

    final DecodeHintType type;

    DecodeHint(DecodeHintType type) {
        this.type = type;
    }

    static Map<DecodeHintType, Object> toZxing(Map<DecodeHint, ?> hints) {
        if (hints == null)
            return null;
        Map<DecodeHintType, Object> zxing = new EnumMap<>(DecodeHintType.class);
        for (Map.Entry<DecodeHint, ?> hint : hints.entrySet())
            zxing.put(hint.getKey().type, hint.getValue());
        return zxing;
    }
}
