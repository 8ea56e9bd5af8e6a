/*
 * Stand-ins for the transport library's request types: the event a dispatcher hands to its
 * handler (built with a builder), the sender and converter types, the request's context and
 * id, the response event, a result value, and the retry function and policy types.
 */
package unnamed;

public final class RequestEvent {
    public final ReversalRequest endpoint;
    public final RequestCallback<?> callback;
    public final String tag;
    public final Converter<?, byte[]> converter;
    public final RequestId requestId;

    private RequestEvent(Builder builder) {
        endpoint = builder.endpoint;
        callback = builder.callback;
        tag = builder.tag;
        converter = builder.converter;
        requestId = builder.requestId;
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private ReversalRequest endpoint;
        private RequestCallback<?> callback;
        private String tag;
        private Converter<?, byte[]> converter;
        private RequestId requestId;

        Builder setEndpoint(ReversalRequest endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        Builder setCallback(RequestCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        Builder setConverter(Converter<?, byte[]> converter) {
            this.converter = converter;
            return this;
        }

        Builder setRequestId(RequestId requestId) {
            this.requestId = requestId;
            return this;
        }

        RequestEvent build() {
            if (endpoint == null || tag == null || converter == null || requestId == null) {
                throw new IllegalStateException("Missing required properties");
            }
            return new RequestEvent(this);
        }
    }
}

interface Sender<T> {
    void send(RequestCallback<T> callback, ResponseEvent event);
}

interface Converter<A, B> {
    B apply(A value);
}

/** The operation a request or a store action is about. */
final class ReversalRequest {
    final String operationId;

    ReversalRequest(String operationId) {
        this.operationId = operationId;
    }
}

final class RequestId {
    final String name;

    RequestId(String name) {
        this.name = name;
    }
}

class ResponseEvent {
}

class ResultValue {
}

interface ThrowingFunction<I, R, E extends Throwable> {
    R apply(I input) throws E;
}

interface RetryPolicy<I, R> {
    I shouldRetry(I input, R result);
}
