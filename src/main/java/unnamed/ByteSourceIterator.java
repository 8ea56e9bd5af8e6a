/*
 * Walks a ByteSource one byte at a time by index, bounded by the size read once at construction.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ByteSourceIterator extends AbstractByteIterator {

    public final ByteSource source;

    public final int size;

    public int position = 0;

    public ByteSourceIterator(ByteSource source) {
        this.source = source;
        this.size = source.size();
    }

    @Override
    public final byte nextByte() {
        // Reading position once keeps the bound check, the advance and the read on one index.
        final int current = position;
        if (current >= size)
            throw new NoSuchElementException();
        position = current+1;
        return source.byteAt(current);
    }

    @Override
    public final boolean hasNext() {
        return position < size;
    }
}
