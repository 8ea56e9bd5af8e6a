package unnamed;

public final class CountSupplier implements ValueSupplier
{

    public static final ValueSupplier INSTANCE = new CountSupplier();

    @Override
    public final Object get()
    {
        Flag<Long> value = Settings2.defaultFlag;
        return (int) CountValues.getCount();
    }

}
