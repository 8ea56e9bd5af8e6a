/*
 * Stand-in for the lite-message runtime's message list; a() tells whether it may be changed.
 */
package unnamed;

import java.util.List;

public interface xh0<E> extends List<E> {
    boolean a();
}
