/*
 * Stand-in for the configuration library's flag: the default it was declared with. No outside
 * configuration is read, so a flag always answers its default.
 */
package unnamed;

public final class Flag<T> {
    public final T defaultValue;

    Flag(String name, T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
