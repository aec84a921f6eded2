package gsdk.main;

import org.json.JSONObject;

/**
 * Keeps the network stack's newest config that came with success.
 */
public class NetConfigManager {
    private static final NetConfigManager INSTANCE = new NetConfigManager();

    /**
     * volatile so a config set on one thread is seen by readers on others; null until the first
     * successful update.
     */
    private volatile JSONObject config;
    private final ConfigHandler configHandler = (update, success) -> {
        // A failed update leaves the kept config as it is.
        if (success) {
            // Replaced whole, never merged; a successful update with null clears it.
            config = update;
        }
    };

    public static NetConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigHandler getConfigHandler() {
        return configHandler;
    }

    public JSONObject getConfig() {
        return config;
    }

    public interface ConfigHandler {
        void onConfigUpdate(JSONObject config, boolean success);
    }
}
