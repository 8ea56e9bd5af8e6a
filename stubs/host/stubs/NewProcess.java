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
        set("com.alnolix.pclservice.PclService", "mServiceStarted", false);
        set("com.alnolix.pclservice.PclService", "mServiceRunning", (byte) 0);
        set("com.alnolix.generica.ui.PaymentContainer", "initPending", true);
        set("com.alnolix.generica.ui.PaymentContainer", "initDone", false);
        try {
            ((java.util.List<?>) Class.forName("com.alnolix.generica.util.App").getField("activities").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StandInTerminal.reset();
    }

    private static void clear(String type, String name) {
        set(type, name, null);
    }

    private static void set(String type, String name, Object value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
