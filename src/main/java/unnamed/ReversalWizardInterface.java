package unnamed;

/**
 * The host of the reversal steps.
 */
public interface ReversalWizardInterface {
    /** Step 2: the operation to reverse. */
    void showReceipt(TerminalInfo record);

    /** Step 3: the reversal is sent. */
    void showConfirm();

    /** Step 4: the outcome (0 done). */
    void showError(int result);

    void onReversalCompleted(int result);
}
