/*
 * Stand-in for the outside network stack's service factory (its obfuscated name is kept).
 */
package g.wrapper_net;

import gsdk.wrapper_net.NetClient;

public class kb {
    /** A service for the base URL, as NetClient makes it. */
    public static <S> S a(String baseUrl, Class<S> service) {
        return new NetClient(baseUrl).create(service);
    }
}
