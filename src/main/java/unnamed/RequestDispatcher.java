/*
 * Sender that carries fixed request settings. On each send it builds a fresh request event that
 * combines them with the caller's callback, then passes that event, together with the given
 * response event, to the transport.
 */
package unnamed;

public final class RequestDispatcher<T> implements Sender<T> {
    public final ResultHandler transport;
    public final ReversalRequest endpoint;
    public final String requestTag;
    public final RequestId requestId;
    public final Converter<T, byte[]> converter;

    public RequestDispatcher(ReversalRequest endpoint, String requestTag, RequestId requestId, Converter<T, byte[]> converter, ResultHandler transport) {
        this.endpoint = endpoint;
        this.requestTag = requestTag;
        this.requestId = requestId;
        this.converter = converter;
        this.transport = transport;
    }

    @Override
    public void send(RequestCallback<T> callback, ResponseEvent event) {
        this.transport.handle(RequestEvent.builder().setEndpoint(this.endpoint).setCallback(callback).setTag(this.requestTag).setConverter(this.converter).setRequestId(this.requestId).build(), event);
    }
}
