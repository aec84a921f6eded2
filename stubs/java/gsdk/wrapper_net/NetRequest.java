/*
 * Stand-in for the outside network stack's request: method, URL, headers and an optional body.
 */
package gsdk.wrapper_net;

import com.bytedance.retrofit2.mime.TypedByteArray;

import java.util.ArrayList;
import java.util.List;

public class NetRequest {
    final String method;
    final String url;
    final List<NetHeader> headers;
    final TypedByteArray body;

    NetRequest(String method, String url, List<NetHeader> headers, TypedByteArray body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public List<NetHeader> headers() {
        return headers;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final NetRequest from;
        private List<NetHeader> headers;

        Builder(NetRequest from) {
            this.from = from;
            this.headers = from.headers;
        }

        public Builder headers(List<NetHeader> headers) {
            this.headers = new ArrayList<>(headers);
            return this;
        }

        public NetRequest build() {
            return new NetRequest(from.method, from.url, headers, from.body);
        }
    }
}
