/*
 * Stand-in for the outside network stack's user-agent suffix: empty until set.
 */
package gsdk.wrapper_net;

public class UserAgentSuffix {
    private static volatile String suffix = "";

    public static void set(String value) {
        suffix = value;
    }

    public static String get() {
        return suffix;
    }
}
