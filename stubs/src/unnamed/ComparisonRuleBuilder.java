/*
 * Stand-ins for the generated builder of ComparisonRule and its comparison-type enum.
 */
package unnamed;

public final class ComparisonRuleBuilder extends LiteMessageBuilder<ComparisonRule, ComparisonRuleBuilder> {
    ComparisonRuleBuilder(ComparisonRuleMarker ignored) {
        super(ComparisonRule.getDefaultInstance());
    }
}

final class ComparisonRuleMarker {
}

enum ComparisonType implements NumberedEnum {
    UNKNOWN_COMPARISON_TYPE(0);

    final int number;

    ComparisonType(int number) {
        this.number = number;
    }

    static ComparisonType forNumber(int number) {
        for (ComparisonType type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }

    static NumberVerifier internalGetVerifier() {
        return number -> forNumber(number) != null;
    }
}
