/*
 * Message holding a comparison type, an enabled flag and three string values, each with a presence
 * bit in bitField0_. The string values start as empty strings. The static block creates the single
 * default instance and registers it with LiteMessage by class. dynamicMethod answers numbered
 * requests for new instances, builders, message info and the default instance.
 */
package unnamed;

/**
 *  Comparison rule message.
 */
public final class ComparisonRule extends LiteMessage<ComparisonRule, ComparisonRuleBuilder>
         implements LiteMessageOrBuilder
{

   
    private int comparisonType_;
    private boolean enabled_;
    private String firstValue_ = "";
    private String secondValue_ = "";
    private String thirdValue_ = "";
    /**
     * Presence bits: 1 comparison type, 2 enabled, 4 first, 8 second, 16 third value.
     */
    private int bitField0_;


    public final boolean hasComparisonType()
    {
        return (bitField0_ & 1) != 0;
    }

    /**
     * A number with no matching type yields UNKNOWN_COMPARISON_TYPE instead of null.
     */
    public final ComparisonType getComparisonType()
    {
        ComparisonType result = ComparisonType.forNumber(comparisonType_);
        return result == null ? ComparisonType.UNKNOWN_COMPARISON_TYPE : result;
    }


    public final boolean hasEnabled()
    {
        return (bitField0_ & 2) != 0;
    }

    public final boolean getEnabled()
    {
        return enabled_;
    }

    public final boolean hasFirstValue()
    {
        return (bitField0_ & 4) != 0;
    }

    public final String getFirstValue()
    {
        return firstValue_;
    }


    public final boolean hasSecondValue()
    {
        return (bitField0_ & 8) != 0;
    }

    public final String getSecondValue()
    {
        return secondValue_;
    }


    public final boolean hasThirdValue()
    {
        return (bitField0_ & 16) != 0;
    }

    public final String getThirdValue()
    {
        return thirdValue_;
    }

   
   
    
    private static final ComparisonRule DEFAULT_INSTANCE;
    /**
     * Registration lets LiteMessage find the default instance from the class alone.
     */
    static
    {
        ComparisonRule comparisonRule = (ComparisonRule) new ComparisonRule();
        DEFAULT_INSTANCE = comparisonRule;
        LiteMessage.registerDefaultInstance(ComparisonRule.class, comparisonRule);
    }

    public static ComparisonRule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the same object as getDefaultInstance.
     */
    public static ComparisonRule defaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * The request number is shifted down by one before matching; request 4 hits case 3 and returns
     * a new ComparisonRule, request 6 the default instance, and numbers outside 1 to 6 return
     * null.
     */
    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2)
    {
        switch (method - 1)
        {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Seven slots for the message info, with the comparison type's verifier in slot 2.
                Object[] objects = new Object[7];
                objects[0] = "";
                objects[1] = "";
                objects[2] = ComparisonType.internalGetVerifier();
                objects[3] = "";
                objects[4] = "";
                objects[5] = "";
                objects[6] = "";
                return newMessageInfo(DEFAULT_INSTANCE,
                        "",
                        objects);
            case 3:
                return new ComparisonRule();
            case 4:
                return new ComparisonRuleBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

  
}
