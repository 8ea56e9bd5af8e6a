/*
 * Stand-in for the measurement library's event parameters: a Bundle whose keys are walked
 * by KeyIterator.
 */
package unnamed;

import android.os.Bundle;

import java.util.Iterator;

public final class PropertyStore implements Iterable<String> {
    private final Bundle bundle;

    public PropertyStore(Bundle bundle) {
        this.bundle = bundle;
    }

    static Bundle getMap(PropertyStore store) {
        return store.bundle;
    }

    @Override
    public Iterator<String> iterator() {
        return new KeyIterator(this);
    }
}
