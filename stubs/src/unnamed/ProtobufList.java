/*
 * Stand-in for the lite-message runtime's message list; isModifiable() tells whether it may be
 * changed.
 */
package unnamed;

import java.util.List;

public interface ProtobufList<E> extends List<E> {
    boolean isModifiable();
}
