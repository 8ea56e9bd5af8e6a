package unnamed;

import android.content.Context;

/**
 * The back-office calls: each sends one request to the given URL and reads the comma-separated
 * reply ("11" = done, "10" = refused, ending in ",END").
 */
public interface ResponseHandler {
    int checkUpdates(Context context, String url, UpdateCheckRequest request);

    TransactionResponse sendTransaction(Context context, String url, MessageSigner transaction);

    /**
     * requestImage and activate take no Context, unlike the other calls.
     */
    ImageResponse requestImage(String url, TerminalInfo2 request);

    int configureTerminal(Context context, String url, String key);

    boolean existsTransaction(Context context, String url, ExistTransactionRequest request);

    String updateTransaction(Context context, String url, UpdateTransactionRequest request);

    /**
     * The request goes out as "wsMerchant," followed by the terminal id.
     */
    NameResult activateBarcode(Context context, String url, TerminalIdRequest request);

    ActivateResponseModel activate(String url, MessageRequest request);
}
