/*
 * Stand-in for the outside network stack's entry: holds the SDK's NetDepend and the environment.
 */
package com.bytedance.ttnet;

import gsdk.wrapper_net.NetDepend;

public class TTNetInit {
    /** The stack's environments; its one constant (obfuscated name kept) is the release one. */
    public enum a {
        a
    }

    private static volatile NetDepend depend;
    private static volatile a env;

    public static NetDepend getTTNetDepend() {
        return depend;
    }

    public static void setTTNetDepend(NetDepend netDepend) {
        depend = netDepend;
    }

    public static a getEnv() {
        return env;
    }

    public static void setEnv(a environment) {
        env = environment;
    }
}
