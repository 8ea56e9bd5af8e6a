/*
 * Supplies FeatureFlags from one FeatureFlagsImpl that each provider wraps with
 * ProviderUtils.ofInstance and memoize. get delegates to that wrapper, and the static isEnabled
 * reads through the shared INSTANCE.
 */
package unnamed;

public final class FeatureFlagsProvider implements Provider<FeatureFlags> {

    public static final FeatureFlagsProvider INSTANCE = new FeatureFlagsProvider();

    public final Provider<FeatureFlags> provider;

    public FeatureFlagsProvider() {
        this.provider = ProviderUtils.memoize(ProviderUtils.ofInstance(new FeatureFlagsImpl()));
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final FeatureFlags get() {
        return provider.get();
    }
}
