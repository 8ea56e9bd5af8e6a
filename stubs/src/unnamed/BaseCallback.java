/*
 * Stand-in for the encoders library's encoder type: writes a value into a context.
 */
package unnamed;

import java.io.IOException;

public interface BaseCallback<T, C> {
    void encode(T value, C context) throws IOException;
}
