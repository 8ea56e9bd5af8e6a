/*
 * Supplies the EnabledFlag built by EnabledFlagFactory through a provider wrapped by
 * ProviderUtils.doubleCheck; the static isEnabled reads it through the shared INSTANCE.
 */
package unnamed;

public final class EnabledFlagHolder implements Provider<EnabledFlag> {

  public static final EnabledFlagHolder INSTANCE = new EnabledFlagHolder();

  public final Provider<EnabledFlag> provider;

  public EnabledFlagHolder() {
    Provider<EnabledFlag> factory = ProviderUtils.fromFactory(new EnabledFlagFactory());
    provider = ProviderUtils.doubleCheck(factory);
  }

  public static boolean isEnabled() {
    EnabledFlag instance = INSTANCE.get();
    return instance.isEnabled();
  }

  @Override
  public final EnabledFlag get() {
    return provider.get();
  }
}
