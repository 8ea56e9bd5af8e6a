/*
 * Supplies the GateFlagsB built by GateFlagsFactoryB through a ProviderUtils.doubleCheck wrapper;
 * each static method fetches it through INSTANCE and forwards one query.
 */
package unnamed;

public final class GateFlagsHolderB implements Provider<GateFlagsB> {

  public static final GateFlagsHolderB INSTANCE = new GateFlagsHolderB();

  public final Provider<GateFlagsB> provider;

  public GateFlagsHolderB() {
    Provider<GateFlagsB> factory = ProviderUtils.fromFactory(new GateFlagsFactoryB());
    provider = ProviderUtils.doubleCheck(factory);
  }

  /**
   * Only reads the flag; unlike GateFlagsHolder, no method here calls enable.
   */
  public static boolean isEnabled() {
    GateFlagsB instance = INSTANCE.get();
    return instance.isEnabled();
  }

  public static boolean isAllowed() {
    GateFlagsB instance = INSTANCE.get();
    return instance.isAllowed();
  }

  public static boolean isRequired() {
    GateFlagsB instance = INSTANCE.get();
    return instance.isRequired();
  }

  public static boolean isVisible() {
    GateFlagsB instance = INSTANCE.get();
    return instance.isVisible();
  }

  @Override
  public final GateFlagsB get() {
    return provider.get();
  }
}
