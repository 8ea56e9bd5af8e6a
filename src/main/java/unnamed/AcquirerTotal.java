package unnamed;

/**
 * A report's total of one acquirer, in cents.
 */
public class AcquirerTotal {
    public final String acquirer;
    /**
     * Held as the text the report carries, not parsed into a number.
     */
    public final String total;

    public AcquirerTotal(String acquirer, String total) {
        this.acquirer = acquirer;
        this.total = total;
    }
}
