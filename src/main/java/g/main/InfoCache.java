package g.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the device and user info the game hands to GameProtect, for native code to ask for.
 */
public class InfoCache {
    /**
     * The one process-wide cache; every accessor is synchronized on this instance, so puts and
     * reads from different threads see whole updates.
     */
    private static final InfoCache INSTANCE = new InfoCache();

    private final Map<String, String> deviceInfo = new HashMap<>();
    /**
     * A list, not a set: repeated values are all kept, in arrival order.
     */
    private final List<String> userInfo = new ArrayList<>();

    public static InfoCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }

    public synchronized void putUserInfo(String value) {
        userInfo.add(value);
    }

    public synchronized String getDeviceInfo(String key) {
        return deviceInfo.get(key);
    }

    /** The values in the order they came. */
    public synchronized String[] getUserInfo() {
        // A fresh array, so callers never change the list or see later additions.
        return userInfo.toArray(new String[0]);
    }
}
