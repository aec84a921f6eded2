package com.bytedance.ttgame.main.internal.init;

import android.app.ActivityManager;

import com.bytedance.ttgame.core.SdkConfig;

/**
 * The SDK's process-wide data: the game's config and the memory state Android reports.
 */
public class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    /**
     * Volatile, so a config set on one thread is seen by the SDK's other threads.
     */
    private volatile SdkConfig sdkConfig;

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfig config) {
        sdkConfig = config;
    }

    /**
     * @return the last trim-memory level Android reported to this process
     */
    public int getMemoryLevel() {
        // getMyMemoryState fills this object in place. A fresh one each call keeps callers from
        // sharing state.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.lastTrimLevel;
    }
}
