/*
 * Stand-in for the lite-message runtime's array-backed message list: changeable until the
 * message that holds it is built.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * addAll and remove(Object) skip the check here; protobuf-lite's lists refuse them once frozen.
 */
final class MessageList<E> extends ArrayList<E> implements ProtobufList<E> {
    static final MessageList<Object> EMPTY = new MessageList<>(new ArrayList<>());

    static {
        EMPTY.makeImmutable();
    }

    private boolean modifiable = true;

    MessageList(Collection<? extends E> items) {
        super(items);
    }

    @SuppressWarnings("unchecked")
    <T> MessageList<T> cast() {
        return (MessageList<T>) this;
    }

    void makeImmutable() {
        modifiable = false;
    }

    @Override
    public boolean isModifiable() {
        return modifiable;
    }

    private void checkModifiable() {
        if (!modifiable) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public E set(int index, E element) {
        checkModifiable();
        return super.set(index, element);
    }

    @Override
    public boolean add(E element) {
        checkModifiable();
        return super.add(element);
    }

    @Override
    public void add(int index, E element) {
        checkModifiable();
        super.add(index, element);
    }

    @Override
    public E remove(int index) {
        checkModifiable();
        return super.remove(index);
    }

    @Override
    public void clear() {
        checkModifiable();
        super.clear();
    }
}
