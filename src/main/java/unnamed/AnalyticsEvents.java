package unnamed;

/**
 * Names of the events that the engine logs.
 */
public final class AnalyticsEvents {
    /**
     * The string is the logged name, so events only match while it stays the same.
     */
    public static final String TRANSACTION_UPLOAD = "transaction_upload";

    private AnalyticsEvents() {
    }
}
