/*
 * Chainable writer for string and boolean values; each call may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    public ValueWriter writeString(String value) throws IOException;
    public ValueWriter writeBoolean(boolean value) throws IOException;
}
