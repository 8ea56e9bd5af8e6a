/*
 * Supplies CountValues' current count, cast to int and boxed.
 */
package unnamed;

public final class CountSupplier implements ValueSupplier
{

    public static final ValueSupplier INSTANCE = new CountSupplier();

    @Override
    public final Object get()
    {
        return (int) CountValues.getCount();
    }

}
