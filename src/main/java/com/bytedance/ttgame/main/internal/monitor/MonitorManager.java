package com.bytedance.ttgame.main.internal.monitor;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * The SDK's monitor sink. Its backend is a server that is not part of this library, so each event
 * is written as one log line: the event name and its JSON.
 */
public final class MonitorManager {
    public static final MonitorManager INSTANCE = new MonitorManager();

    private MonitorManager() {
    }

    public void monitorCommonLog(String event, JSONObject params) {
        // Each event becomes one line. The params print as their JSON text, or as null when none
        // are given.
        Timber.tag("monitor").i("%s %s", event, params);
    }
}
