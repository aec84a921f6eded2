/*
 * Accepts a named monitor event together with its JSON parameters.
 */
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

public interface ISdkMonitorLogService {
    void monitorCommonLog(String event, JSONObject params);
}
