package unnamed;

/**
 * The last completed operation as the app stored it.
 */
public class TransactionInfo extends TerminalInfo {
}
