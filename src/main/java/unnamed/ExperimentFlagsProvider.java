/*
 * Supplies ExperimentFlags from one ExperimentFlagsImpl that each provider wraps with
 * ProviderUtils.ofInstance and memoize. get delegates to that wrapper, and the static isEnabled
 * reads through the shared INSTANCE.
 */
package unnamed;

public final class ExperimentFlagsProvider implements Provider<ExperimentFlags> {

    public static final ExperimentFlagsProvider INSTANCE = new ExperimentFlagsProvider();

    public final Provider<ExperimentFlags> provider;

    public ExperimentFlagsProvider() {
        this.provider = ProviderUtils.memoize(ProviderUtils.ofInstance(new ExperimentFlagsImpl()));
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }

    @Override
    public final ExperimentFlags get() {
        return provider.get();
    }
}
