/*
 * Stand-in for the configuration library's flag: a name and the default it was declared
 * with. No outside configuration is read, so a flag always answers its default.
 */
package unnamed;

public final class Flag<T> {
    public final String name;
    public final T defaultValue;

    Flag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
