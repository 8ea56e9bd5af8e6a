/*
 * TimeSource backed by the system clock, in milliseconds since the epoch.
 */
package unnamed;

public class SystemTimeSource implements TimeSource {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

}
