/*
 * Receives a request's source, status, error, body bytes and headers.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface RequestCallback<T> {
    void onResponse(String source, int status, Throwable error, byte[] body, Map<String, List<String>> headers);
}
