/*
 * Stand-in for the configuration library's config naming: the configuration of a package.
 */
package unnamed;

public final class ConfigUris {
    private ConfigUris() {
    }

    public static String forPackage(String packageName) {
        return "config://" + packageName;
    }
}
