/*
 * Host stand-in: Robolectric runs every test in one JVM, where Android would start a new process.
 * This clears the singletons that the app keeps for the life of its process.
 */
package stubs;

import java.lang.reflect.Field;

public final class NewProcess {
    private NewProcess() {
    }

    public static void start() {
        clear("unnamed.PreferenceStore", "instance");
        clear("unnamed.TicketStore", "instance");
        clear("unnamed.NameResult", "inForce");
        clear("com.alnolix.core.SecurePreferences", "mposPrefs");
        clear("com.alnolix.core.SecurePreferences", "privatePrefs");
        clear("com.alnolix.core.TransactionManager", "instance");
        clear("com.alnolix.core.Core", "stateReceiver");
        StandInTerminal.reset();
    }

    private static void clear(String type, String name) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
