package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reads the fixed-width text fields of the terminal's replies.
 */
final class Frames {
    private Frames() {
    }

    /** The field, trimmed; null when the frame is shorter or the field blank. */
    static String field(byte[] frame, int offset, int length) {
        // A short frame gives null instead of an index exception.
        if (frame.length < offset + length)
            return null;
        // ISO-8859-1 maps each byte to one char, so offsets stay byte offsets; NUL padding counts
        // as blank.
        String value = new String(frame, offset, length, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim();
        return value.isEmpty() ? null : value;
    }

    /** A two-digit result: "00" gives 0, another number that number, anything else 1. */
    static int code(byte[] frame, int offset) {
        String code = field(frame, offset, 2);
        try {
            return code == null ? 1 : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
