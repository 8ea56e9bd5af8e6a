package unnamed;

import com.alnolix.export.PCLIAE87;

/**
 * The host of the receipt-sending page: it lends the engine that sends the receipt and hears the
 * outcome.
 */
public interface BackOfficeNavigationInterface {
    PCLIAE87 getBackOffice();

    /**
     * Gets the engine's result code for the send.
     */
    void onMailSent(int result);
}
