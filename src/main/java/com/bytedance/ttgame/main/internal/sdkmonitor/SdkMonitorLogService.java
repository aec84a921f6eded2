/*
 * Passes each monitor event straight to the process-wide MonitorManager, the same sink
 * MainInternalService.monitorCommonLog uses.
 */
package com.bytedance.ttgame.main.internal.sdkmonitor;

import com.bytedance.ttgame.main.internal.monitor.MonitorManager;

import org.json.JSONObject;

public class SdkMonitorLogService implements ISdkMonitorLogService {
    @Override
    public void monitorCommonLog(String event, JSONObject params) {
        MonitorManager.INSTANCE.monitorCommonLog(event, params);
    }
}
