package unnamed;

/**
 * The host of the payment steps.
 */
public interface PaymentWizardInterface {
    /**
     * Null or empty means no barcode yet; proceed then asks for one.
     */
    String getBarcode();

    void setBarcode(String code);

    /** Step 2: the terminal's answer. */
    void showReceipt(QueryResult result);

    /** Step 3: the cardholder signs. */
    void showCard(QueryResult result);

    /** Step 4: the receipt is sent, with the signature. */
    void showSignature(byte[] signature);

    /** Step 5: the payment did not go through; the code says why. */
    void showCodeInput(int code);

    void showPosError();

    /**
     * outcome is the code shown on step 5.
     */
    void onPaymentCompleted(int outcome);
}
