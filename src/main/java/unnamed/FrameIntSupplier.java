/*
 * Supplies ConfigValues' frame value, cast to int and boxed.
 */
package unnamed;

public final class FrameIntSupplier implements ValueSupplier
{

    public static final ValueSupplier INSTANCE = new FrameIntSupplier();

    @Override
    public final Object get()
    {
        return (int) ConfigValues.getFrameValue();
    }

}
