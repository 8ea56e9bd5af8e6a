package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request to the back office over HTTP(S) and returns the reply text, or null when the
 * back office cannot be reached. The request is the operation line, then, for the operations
 * whose message builders keep their encoded body aside, that body.
 */
public class BaseResponseHandler {

    public String send(String url, String payload, String key) {
        String request = payload;
        // The payload is the operation name; its body is read from the builder's static state at
        // send time, so the message must be built first.
        String body = bodyOf(payload);
        if (body != null)
            request += "\n" + body.replace("\n", "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect, then 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            if (key != null)
                connection.setRequestProperty("X-Key", key);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 is treated like an unreachable back office: null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; )
                    reply.write(buffer, 0, n);
                return reply.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException | RuntimeException e) {
            Logger.log("MPOS_LITE_SDK", "send " + payload + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null)
                connection.disconnect();
        }
    }

    /** The encoded body that a message builder left for its operation. */
    private static String bodyOf(String operation) {
        switch (operation) {
            case "WsTrans":
                return MessageSigner.getSignedMessage();
            case "wsMail":
                return MailMessage.getEncodedMessage();
            case "wsReport":
                return WsReportBuilder.getEncodedReport();
            case "wsConfig":
                return TerminalInfo2.getEncodedXml();
            default:
                return null;
        }
    }
}
