package com.bytedance.ttgame.main.internal.settings;

import org.json.JSONObject;

/**
 * The implementation parses a new object on each call, so changing the result stores nothing.
 */
public interface IGsdkSettingsService {
    /**
     * @return the app's local settings, {} when none are stored
     */
    JSONObject getAPPLocalSettings();
}
