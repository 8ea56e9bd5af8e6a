/*
 * Unchecked platform runtime exception that only carries a message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class RuntimeFailureException extends AndroidRuntimeException {
    public RuntimeFailureException(String message) {
        super(message);
    }
}
