package unnamed;

import java.io.IOException;

/**
 * Thrown when writing to a flat byte array runs out of space.
 */
public final class OutOfSpaceException extends IOException {

	/**
	 * The fixed prefix comes first and the caller's detail is appended after it.
	 */
	public OutOfSpaceException(String message, Throwable cause) {
		super("CodedOutputStream was writing to a flat byte array and ran out of space.: " + message, cause);
	}

	public OutOfSpaceException(Throwable cause) {
		super("CodedOutputStream was writing to a flat byte array and ran out of space.", cause);
	}
}
