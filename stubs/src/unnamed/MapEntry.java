/*
 * Stand-ins for the lite-message runtime's sorted-map parts: an entry of the array part
 * (its value changes only while the map is mutable), the entry set (array entries, then
 * the overflow ones), an empty iterable and the map's options marker.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class MapEntry<K extends Comparable<K>, V> implements Map.Entry<K, V> {
    private final ArraySortedMap<K, V> owner;
    private final K key;
    private V value;

    MapEntry(ArraySortedMap<K, V> owner, K key, V value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V newValue) {
        owner.checkMutable();
        V old = value;
        value = newValue;
        return old;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> other = (Map.Entry<?, ?>) o;
        return Objects.equals(key, other.getKey()) && Objects.equals(value, other.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }
}

final class EntrySetView<K extends Comparable<K>, V> extends AbstractSet<Map.Entry<K, V>> {
    private final ArraySortedMap<K, V> map;

    EntrySetView(ArraySortedMap<K, V> map, Object ignored) {
        this.map = map;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new Iterator<Map.Entry<K, V>>() {
            private int position = -1;
            private boolean nextCalled;
            private Iterator<Map.Entry<K, V>> overflow;

            private Iterator<Map.Entry<K, V>> overflow() {
                if (overflow == null) {
                    overflow = map.overflowMap.entrySet().iterator();
                }
                return overflow;
            }

            @Override
            public boolean hasNext() {
                return position + 1 < map.getArraySize() || (!map.overflowMap.isEmpty() && overflow().hasNext());
            }

            @Override
            public Map.Entry<K, V> next() {
                nextCalled = true;
                if (++position < map.getArraySize()) {
                    return map.getArrayEntry(position);
                }
                if (map.overflowMap.isEmpty()) {
                    throw new NoSuchElementException();
                }
                return overflow().next();
            }

            @Override
            public void remove() {
                if (!nextCalled) {
                    throw new IllegalStateException();
                }
                nextCalled = false;
                map.checkMutable();
                if (position < map.getArraySize()) {
                    map.removeArrayEntry(position--);
                    overflow = null;
                } else {
                    overflow().remove();
                }
            }
        };
    }
}

final class EmptyIterables {
    static <T> Iterable<T> empty() {
        return Collections::emptyIterator;
    }
}

final class MapOptions {
}
