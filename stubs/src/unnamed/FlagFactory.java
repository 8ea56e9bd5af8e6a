/*
 * Stand-in for the configuration library's flag factory: declares flags under the
 * configuration named by a package.
 */
package unnamed;

public final class FlagFactory {
    public FlagFactory(String config) {
    }

    public Flag<Boolean> createBoolean(String name, boolean defaultValue) {
        return new Flag<>(name, defaultValue);
    }

    public Flag<Long> createLong(String name, long defaultValue) {
        return new Flag<>(name, defaultValue);
    }
}
