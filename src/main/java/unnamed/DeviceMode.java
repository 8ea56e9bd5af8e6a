/*
 * Two device modes tied to numbers 1 and 2. fromNumber maps a number back to a mode and returns
 * null for any other number. toString prints class name, identity hash, number and name.
 */
package unnamed;

public enum DeviceMode implements NumberedEnum
{
    RADS(1), PROVISIONING(2);

    public final int number;

    private DeviceMode(int number)
    {
        this.number = number;
    }

    public final String toString()
    {
        // Gives e.g. "<unnamed.DeviceMode@1b6d3586 number=2 name=PROVISIONING>", where the hex
        // part varies per run.
        return (new StringBuilder("<")).append(DeviceMode.class.getName())
                .append('@')
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" number=")
                .append(this.number)
                .append(" name=")
                .append(this.name())
                .append('>')
                .toString();
    }

    public static final DeviceMode fromNumber(int value)
    {
        switch (value)
        {
            case 1:
                return RADS;
            case 2:
                return PROVISIONING;
        }
        return null;
    }

    /**
     * Returns the DeviceModeVerifier singleton.
     */
    public static final NumberVerifier internalGetValueMap()
    {
        return DeviceModeVerifier.INSTANCE;
    }

    static
    {
        new DeviceModeValueMap();
    }
}
