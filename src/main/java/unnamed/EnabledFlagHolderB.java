/*
 * Supplies the EnabledFlagB built by EnabledFlagFactoryB through a provider wrapped by
 * ProviderUtils.doubleCheck; the static isEnabled reads it through the shared INSTANCE.
 */
package unnamed;

public final class EnabledFlagHolderB implements Provider<EnabledFlagB> {

  public static final EnabledFlagHolderB INSTANCE = new EnabledFlagHolderB();

  public final Provider<EnabledFlagB> provider;

  public EnabledFlagHolderB() {
    Provider<EnabledFlagB> factory = ProviderUtils.fromFactory(new EnabledFlagFactoryB());
    provider = ProviderUtils.doubleCheck(factory);
  }

  public static boolean isEnabled() {
    EnabledFlagB instance = INSTANCE.get();
    return instance.isEnabled();
  }

  @Override
  public final EnabledFlagB get() {
    return provider.get();
  }
}
