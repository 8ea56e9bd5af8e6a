/*
 * Read-only iterator over the keys of the map that PropertyStore.getMap returns for the owner;
 * next and hasNext delegate to that key set's iterator, and remove always throws.
 */
package unnamed;

import java.util.Iterator;

public final class KeyIterator implements Iterator<String> {

    public final Iterator<String> keyIterator;
    public final PropertyStore owner;

    public KeyIterator(PropertyStore owner) {
        this.owner = owner;
        keyIterator = PropertyStore.getMap(owner).keySet().iterator();
    }

    @Override
    public final String next() {
        return keyIterator.next();
    }

    @Override
    public final boolean hasNext() {
        return keyIterator.hasNext();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
