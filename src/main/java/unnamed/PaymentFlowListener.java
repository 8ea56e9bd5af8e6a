package unnamed;

/**
 * The host of the payment screen's side menu.
 */
public interface PaymentFlowListener {
    /**
     * Called by the side menu and by proceed for additional information.
     */
    void requestActivity(ActivityRequests.Request request);
}
