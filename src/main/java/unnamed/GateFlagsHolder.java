/*
 * Supplies the GateFlags built by GateFlagsFactory through a ProviderUtils.doubleCheck wrapper;
 * each static method fetches it through INSTANCE and forwards one call.
 */
package unnamed;

public final class GateFlagsHolder implements Provider<GateFlags> {

  public static final GateFlagsHolder INSTANCE = new GateFlagsHolder();

  public final Provider<GateFlags> provider;

  public GateFlagsHolder() {
    Provider<GateFlags> factory = ProviderUtils.fromFactory(new GateFlagsFactory());
    provider = ProviderUtils.doubleCheck(factory);
  }

  /**
   * Returns true unconditionally once enable returns; an exception from enable propagates instead.
   */
  public static boolean enableAndReturnTrue() {
    GateFlags instance = INSTANCE.get();
    instance.enable();
    return true;
  }

  public static boolean isAllowed() {
    GateFlags instance = INSTANCE.get();
    return instance.isAllowed();
  }

  public static boolean isRequired() {
    GateFlags instance = INSTANCE.get();
    return instance.isRequired();
  }

  public static boolean isVisible() {
    GateFlags instance = INSTANCE.get();
    return instance.isVisible();
  }

  @Override
  public final GateFlags get() {
    return provider.get();
  }
}
