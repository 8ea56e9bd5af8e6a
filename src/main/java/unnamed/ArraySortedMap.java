/*
 * Sorted map that keeps its smallest keys, at most maxArraySize of them, in a sorted list searched
 * by binary search, and spills larger keys into a TreeMap. put inserts into the list and, when the
 * list is full, pushes its last entry into the overflow. removeArrayEntry moves the smallest
 * overflow entry to the end of the list. As a result, list keys stay below overflow keys, and the
 * list has fewer than maxArraySize entries only when the overflow is empty. Both parts start as
 * shared empty collections and are replaced by real ones on the first write. After makeImmutable,
 * checkMutable rejects every mutator.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ArraySortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {

    public boolean immutable;
    public final int maxArraySize;
    /**
     * Created on the first entrySet call; volatile so a view built on one thread is visible to
     * others.
     */
    public volatile EntrySetView entrySetView;

    public List<MapEntry> entryList;
    public Map<K, V> overflowMap;
    /**
     * Descending view of the overflow TreeMap, so it follows every change to overflowMap; after
     * makeImmutable it is a read-only wrapper.
     */
    public Map<K, V> descendingOverflowMap;

    public ArraySortedMap(int maxArraySize, MapOptions mapOptions) {
        this.maxArraySize = maxArraySize;
        this.entryList = Collections.emptyList();
        this.overflowMap = Collections.emptyMap();
        this.descendingOverflowMap = Collections.emptyMap();
    }

    public void makeImmutable() {
        if (!isImmutable()) {
            // An empty overflow becomes the shared empty map rather than a wrapper; either way,
            // writes through the field then fail.
            overflowMap = overflowMap.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(overflowMap);
            descendingOverflowMap =
                    descendingOverflowMap.isEmpty()
                            ? Collections.emptyMap()
                            : Collections.unmodifiableMap(descendingOverflowMap);
            immutable = true;
        }
    }

    public final boolean isImmutable() {
        return immutable;
    }

    public final int getArraySize() {
        return entryList.size();
    }

    @Override
    public final void clear() {
        checkMutable();
        if (!entryList.isEmpty()) {
            entryList.clear();
        }
        if (!overflowMap.isEmpty()) {
            overflowMap.clear();
        }
    }

    @Override
    public final boolean containsKey(Object k) {
        K key = (K) k;
        // The array is searched first; the overflow is consulted only when the binary search
        // misses.
        return indexOfKey(key) >= 0 || overflowMap.containsKey(k);
    }

    public final Map.Entry<K, V> getArrayEntry(int index) {
        return entryList.get(index);
    }

    public final Iterable<Map.Entry<K, V>> getOverflowEntries() {
        return overflowMap.isEmpty()
                ? EmptyIterables.empty()
                : overflowMap.entrySet();
    }

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        if (entrySetView == null) {
            entrySetView = new EntrySetView(this, null);
        }
        // Casting through the raw Set retypes the view's elements as Map.Entry<K, V>.
        return (Set<Map.Entry<K, V>>) (Set) entrySetView;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArraySortedMap)) {
            return super.equals(o);
        }

        ArraySortedMap<?, ?> other = (ArraySortedMap<?, ?>) o;
        int size = size();
        if (size != other.size()) {
            return false;
        }
        int thisArraySize = getArraySize();
        // With equal array sizes, both arrays are sorted by key, so equal maps must match position
        // by position; arrays [a,b] and [a,c] return false at index 1 without touching the
        // overflow.
        if (thisArraySize == other.getArraySize()) {
            for (int i = 0; i < thisArraySize; i++) {
                if (!getArrayEntry(i).equals(other.getArrayEntry(i))) {
                    return false;
                }
            }
            if (thisArraySize != size) {
                // The overflow needs comparing only when this map holds entries beyond its array.
                return overflowMap.equals(other.overflowMap);
            }
            return true;
        }

        // Different array sizes, e.g. different caps, fall back to comparing the whole entry sets.
        return entrySet().equals(other.entrySet());
    }

    @Override
    public final V put(K k, V v){
        checkMutable();
        int arrayPos = indexOfKey(k);
        // An existing key gets its value replaced in place, the old value is returned, and nothing
        // moves.
        if(arrayPos >= 0){
            return (V) entryList.get(arrayPos).setValue(v);
        }
        checkMutable();
        // The first insertion swaps the shared empty list for a real ArrayList sized to the cap.
        if (entryList.isEmpty() && !(entryList instanceof ArrayList)) {
            entryList = new ArrayList<MapEntry>(maxArraySize);
        }
        int position = -(arrayPos + 1);
        // With cap 3 and keys [10,20,30], putting 40 gives position 3, so it goes to the overflow.
        if(position >= maxArraySize) {
            return ensureOverflowMap().put(k, v);
        }
        // When the array is full, its last entry moves to the overflow map
        if(entryList.size() == maxArraySize) {
            // Evicting before adding keeps the list within the cap: with [10,20,30] at cap 3,
            // putting 15 moves 30 to the overflow, then inserts 15 at index 1, giving [10,15,20].
            MapEntry lastEntry = entryList.remove(maxArraySize - 1);
            K oldKey = (K) lastEntry.getKey();
            V oldValue = (V) lastEntry.getValue();
            ensureOverflowMap().put(oldKey, oldValue);
        }
        entryList.add(position, new MapEntry(this, k, v));
        return null;
    }

    @Override
    public final V get(final Object k){
        K key = (K) k;
        int arrayPos = indexOfKey(key);
        if(arrayPos >= 0){
            return (V) entryList.get(arrayPos).getValue();
        }
        return overflowMap.get(k);
    }

    @Override
    public final int hashCode() {
        int h = 0;
        int size = getArraySize();
        for (int i = 0; i < size; i++) {
            h += entryList.get(i).hashCode();
        }
        // Map.hashCode is the sum of entry hashes, so adding the overflow's value gives the sum
        // over all entries.
        return overflowMap.size() > 0 ? h+overflowMap.hashCode() : h ;
    }

    public final V removeArrayEntry(int target) {
        checkMutable();
        V removed = (V) entryList.remove(target).getValue();
        if (!overflowMap.isEmpty()) {
            // The TreeMap's first entry has its smallest key, which is larger than every array
            // key, so appending it keeps the list sorted and full.
            Iterator<Map.Entry<K, V>> iter = ensureOverflowMap().entrySet().iterator();
            Map.Entry<K, V> entry = iter.next();
            entryList.add(new MapEntry(this, entry.getKey(), entry.getValue()));
            iter.remove();
        }
        return removed;
    }

    /**
     * Binary search in the array part; returns the index if found, else -(insertionPoint + 1).
     */
    public final int indexOfKey(K target) {
        int low = 0;
        int high = entryList.size() - 1;
        int lastCmp;
        // The last key is checked first so keys past the array's end cost one comparison; with
        // [10,20,30], target 40 gives lastCmp > 0 and returns -(2+2) = -4, insertion point 3.
        if(high >= 0) {
            lastCmp = target.compareTo((K) entryList.get(high).getKey());
            if(lastCmp > 0) {
                return -(high + 2);
            }

            if(lastCmp == 0) {
                return high;
            }
        }

        while(low <= high) {
            int mid = (low + high) / 2;
            int cmp = target.compareTo((K) entryList.get(mid).getKey());
            if(cmp < 0) {
                high = mid - 1;
            } else {
                if(cmp <= 0) {
                    return mid;
                }

                low = mid + 1;
            }
        }

        // Target 15 in [10,20,30]: mid 1 gives cmp < 0, so high is 0; mid 0 gives cmp > 0, so low
        // is 1; the result is -2, insertion point 1. An empty list skips the loop and returns -1.
        return -(low + 1);
    }

    public final void checkMutable() {
        if (immutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final SortedMap<K, V> ensureOverflowMap() {
        checkMutable();
        // The first need for an overflow installs a TreeMap and points the descending field at its
        // view, keeping both in step.
        if (overflowMap.isEmpty() && !(overflowMap instanceof TreeMap)) {
            TreeMap<K, V> treeMap = new TreeMap<>();
            overflowMap = treeMap;
            descendingOverflowMap = treeMap.descendingMap();
        }
        return (SortedMap<K, V>) overflowMap;
    }

    @Override
    public final V remove(final Object target) {
        checkMutable();
        K key = (K) target;
        int indexOfKey = indexOfKey(key);
        // An array hit goes through removeArrayEntry so the array is refilled from the overflow.
        if(indexOfKey >= 0){
           return removeArrayEntry(indexOfKey);
        }
        if(overflowMap.isEmpty()){
            return null;
        }else{
            return overflowMap.remove(target);
        }
    }

    @Override
    public final int size() {
        return entryList.size() + overflowMap.size();
    }
}
