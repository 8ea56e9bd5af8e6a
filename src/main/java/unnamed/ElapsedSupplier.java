/*
 * Supplies ConfigValues' elapsed value, returned unchanged.
 */
package unnamed;

public final class ElapsedSupplier implements ValueSupplier
{

    public static final ValueSupplier INSTANCE = new ElapsedSupplier();

    @Override
    public final Object get()
    {
        return ConfigValues.getElapsedValue();
    }

}
