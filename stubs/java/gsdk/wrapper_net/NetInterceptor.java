/*
 * Stand-in for the outside network stack's interceptor: sees each request before it is sent.
 */
package gsdk.wrapper_net;

public interface NetInterceptor {
    NetResponse intercept(Chain chain) throws Exception;

    interface Chain {
        NetRequest request();

        /** Hands the request to the next interceptor, or sends it after the last one. */
        NetResponse proceed(NetRequest request) throws Exception;
    }
}
