/*
 * Stand-in for the outside network stack's settings: keeps the flag it is configured with.
 */
package gsdk.wrapper_net;

import android.content.Context;

public class NetSettings {
    private static volatile boolean enabled;

    public static void configure(Context appContext, boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
