/*
 * Unchecked wrapper whose message is the cause's toString, or null for a null cause.
 */
package unnamed;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
