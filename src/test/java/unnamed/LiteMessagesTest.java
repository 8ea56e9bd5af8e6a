package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class LiteMessagesTest {

    @Test
    public void sortedMapKeepsKeyOrderAcrossArrayAndOverflowUntilMadeImmutable() {
        // With room for 2 array entries, the two smallest keys live in the array and the rest in
        // overflow: after 5, 1, 4, 2, 3 the array holds 1 and 2.
        ArraySortedMap<Integer, String> map = new ArraySortedMap<>(2, null);
        for (int key : new int[] {5, 1, 4, 2, 3}) {
            assertNull(map.put(key, "v" + key));
        }
        assertEquals(2, map.getArraySize());
        assertEquals("v1", map.getArrayEntry(0).getValue());
        assertEquals("v2", map.getArrayEntry(1).getValue());
        assertEquals("v4", map.get(4));
        assertEquals("v4", map.put(4, "four"));
        // Removing 1 pulls the smallest overflow key, 3, into the array, so it still holds 2
        // entries.
        assertEquals("v1", map.remove(1));
        assertEquals(2, map.getArraySize());
        assertEquals("v3", map.getArrayEntry(1).getValue());
        assertNull(map.remove(9));

        List<Integer> keys = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            keys.add(entry.getKey());
        }
        // Iteration gives the array entries, then the overflow, in one ascending key order.
        assertEquals(Arrays.asList(2, 3, 4, 5), keys);
        TreeMap<Integer, String> plain = new TreeMap<>(map);
        // Equality and hash must match those of a plain TreeMap with the same entries.
        assertEquals(plain, map);
        assertEquals(plain.hashCode(), map.hashCode());

        Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
        it.next();
        it.remove();
        assertEquals("{3=v3, 4=four, 5=v5}", map.toString());

        // After makeImmutable every mutator throws, including setValue on an entry.
        map.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> map.put(6, "v6"));
        assertThrows(UnsupportedOperationException.class, () -> map.remove(3));
        assertThrows(UnsupportedOperationException.class, () -> map.getArrayEntry(0).setValue("x"));
        assertThrows(UnsupportedOperationException.class, map::clear);
    }

    @Test
    public void builderBuildsMessagesAndCopiesBeforeChangingABuiltOne() {
        ConfigListBuilder builder = new ConfigListBuilder().setId(7).setName("rules").setTimestamp(1000L)
                .addEntry(ConfigEntry.getDefaultInstance());
        Record first = builder.build();
        assertEquals("rules", first.getName());
        assertTrue(first.hasFlag());
        assertEquals(1000L, first.getTimestampValue());
        assertEquals(1, first.getEntriesCount());

        Record second = builder.setName("other").setDuration(60L).addEntry(ConfigEntry.getDefaultInstance()).build();
        // Building again must not alter the first message: the builder copies a built message
        // before changing it.
        assertEquals("rules", first.getName());
        assertEquals(0L, first.getDuration());
        assertEquals(1, first.getEntriesCount());
        assertEquals("other", second.getName());
        assertEquals(60L, second.getDuration());
        assertEquals(2, second.getEntriesCount());
        // The builder's entry list is read-only; entries change only through the builder's own
        // methods.
        assertThrows(UnsupportedOperationException.class, () -> builder.getEntriesList().add(ConfigEntry.getDefaultInstance()));
        assertEquals(0, builder.clearEntries().build().getEntriesCount());
        assertEquals(2, second.getEntriesCount());

        assertSame(DeviceMode.PROVISIONING, DeviceMode.fromNumber(2));
        // A number without a constant gives null, and 0 lies outside the value map's range.
        assertNull(DeviceMode.fromNumber(3));
        assertTrue(DeviceMode.internalGetValueMap().isInRange(1));
        assertFalse(DeviceMode.internalGetValueMap().isInRange(0));
    }

    @Test
    public void iteratesBytesAndLooksSchemasUpOnce() {
        ByteSourceIterator bytes = new ByteSourceIterator(new ByteSource(new byte[] {3, -1}));
        assertEquals(3, bytes.nextByte());
        assertEquals(Byte.valueOf((byte) -1), bytes.next());
        assertFalse(bytes.hasNext());
        assertThrows(NoSuchElementException.class, bytes::nextByte);

        Schema<Record> schema = SchemaRegistry.getInstance().getSchema(Record.class);
        assertSame(schema, SchemaRegistry.getInstance().getSchema(Record.class));
        // A new instance has an empty name, not null.
        assertEquals("", schema.newInstance().getName());
        assertThrows(NullPointerException.class, () -> SchemaRegistry.getInstance().getSchema(null));
    }

    @Test
    public void walksThePropertyKeysReadOnly() {
        Bundle bundle = new Bundle();
        bundle.putString("currency", "EUR");
        bundle.putLong("value", 1500L);
        List<String> keys = new ArrayList<>();
        for (String key : new PropertyStore(bundle)) {
            keys.add(key);
        }
        // A Bundle gives its keys in no set order, so they are sorted before comparing.
        keys.sort(null);
        assertArrayEquals(new String[] {"currency", "value"}, keys.toArray());
        Iterator<String> it = new KeyIterator(new PropertyStore(bundle));
        it.next();
        assertThrows(UnsupportedOperationException.class, it::remove);
    }
}
