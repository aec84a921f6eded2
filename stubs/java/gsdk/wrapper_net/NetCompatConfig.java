/*
 * Stand-in for the outside network stack's compatibility setting: legacy or modern mode, kept as
 * given.
 */
package gsdk.wrapper_net;

import android.content.Context;

public class NetCompatConfig {
    private static final NetCompatConfig INSTANCE = new NetCompatConfig();

    private volatile boolean legacyMode;
    private volatile boolean modernMode;

    public static NetCompatConfig getInstance(Context context) {
        return INSTANCE;
    }

    public void setLegacyMode(boolean legacy) {
        legacyMode = legacy;
    }

    public void setModernMode(boolean modern) {
        modernMode = modern;
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }

    public boolean isModernMode() {
        return modernMode;
    }
}
