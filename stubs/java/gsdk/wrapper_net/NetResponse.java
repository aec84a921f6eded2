/*
 * Stand-in for the outside network stack's response: status, headers, and the body, which a 2xx
 * status gives as body() and any other as errorBody().
 */
package gsdk.wrapper_net;

import g.wrapper_net.ij;

import java.util.List;

public class NetResponse<T> {
    private final int code;
    private final Raw raw;
    private final List<NetHeader> headers;
    private final T body;
    private final ij errorBody;

    NetResponse(int code, String reason, List<NetHeader> headers, T body, ij errorBody) {
        this.code = code;
        this.raw = new Raw(reason);
        this.headers = headers;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public ij errorBody() {
        return errorBody;
    }

    public List<NetHeader> headers() {
        return headers;
    }

    public Raw raw() {
        return raw;
    }

    /** The HTTP status line's part that the body does not carry. */
    public static class Raw {
        private final String reason;

        Raw(String reason) {
            this.reason = reason;
        }

        public String reason() {
            return reason;
        }
    }
}
