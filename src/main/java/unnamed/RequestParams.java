package unnamed;

/**
 * Where the cardholder wants the receipt, and the signature to attach to it.
 */
public class RequestParams {
    public String email;
    public String phoneNumber;
    public byte[] signature;

    public String getEmail() {
        return email;
    }

    /**
     * The mobile number is the one kept in phoneNumber.
     */
    public String getMobile() {
        return phoneNumber;
    }
}
