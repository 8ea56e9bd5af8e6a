package unnamed;

/**
 * The merchant configuration that the back office returns for a terminal.
 */
public class NameResult {
    public boolean barcodeEnabled;

    /** The configuration in force, once one was received. */
    public static NameResult inForce;

    public static void process(NameResult result) {
        // A null result keeps the previous configuration in force.
        if (result != null)
            inForce = result;
    }
}
