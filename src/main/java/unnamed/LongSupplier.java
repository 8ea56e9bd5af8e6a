/*
 * Adapts LongFlagValue.get() to the ValueSupplier interface through one shared instance.
 */
package unnamed;

public final class LongSupplier implements ValueSupplier{
    public static final ValueSupplier INSTANCE = new LongSupplier();

    @Override
    public final Object get(){
        return LongFlagValue.get();
    }
}
