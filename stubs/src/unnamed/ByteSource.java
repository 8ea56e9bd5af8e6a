/*
 * Stand-ins for the lite-message runtime's byte string (a read-only copy of bytes) and its
 * byte iterator base.
 */
package unnamed;

import java.util.Iterator;

public final class ByteSource {
    private final byte[] bytes;

    public ByteSource(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }
}

abstract class AbstractByteIterator implements Iterator<Byte> {
    public abstract byte nextByte();

    @Override
    public final Byte next() {
        return nextByte();
    }
}
