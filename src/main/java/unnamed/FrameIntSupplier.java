package unnamed;

public final class FrameIntSupplier implements ValueSupplier
{

    public static final ValueSupplier INSTANCE = new FrameIntSupplier();

    @Override
    public final Object get()
    {
        final Flag<Long> value = Settings2.defaultFlag;
        return (int) ConfigValues.getFrameValue();
    }

}
