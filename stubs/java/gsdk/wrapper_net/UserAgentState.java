/*
 * Stand-in for the outside network stack's global user agent: none is set until something sets
 * one.
 */
package gsdk.wrapper_net;

public class UserAgentState {
    private static volatile String userAgent;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    public static boolean isUserAgentSet() {
        return userAgent != null;
    }
}
