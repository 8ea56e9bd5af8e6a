/*
 * Stand-ins for the lite-message runtime's enum types: the numbered-enum marker, the
 * verifier of numbers, and DeviceMode's verifier and value map.
 */
package unnamed;

public interface NumberedEnum {
}

interface NumberVerifier {
    boolean isInRange(int number);
}

final class DeviceModeVerifier {
    static final NumberVerifier INSTANCE = number -> DeviceMode.fromNumber(number) != null;
}

final class DeviceModeValueMap {
}
