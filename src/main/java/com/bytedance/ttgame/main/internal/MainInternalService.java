/*
 * Implements the internal service by delegation: sendLog writes one Timber line tagged "log",
 * monitorCommonLog goes to the shared MonitorManager, and getSdkConfig returns what SdkCoreData
 * holds, null before the game sets it.
 */
package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.main.internal.init.SdkCoreData;
import com.bytedance.ttgame.main.internal.monitor.MonitorManager;

import org.json.JSONObject;

import timber.log.Timber;

public class MainInternalService implements IMainInternalService {
    @Override
    public void sendLog(String event, JSONObject params) {
        Timber.tag("log").i("%s %s", event, params);
    }

    @Override
    public void monitorCommonLog(String event, JSONObject params) {
        MonitorManager.INSTANCE.monitorCommonLog(event, params);
    }

    @Override
    public SdkConfig getSdkConfig() {
        return SdkCoreData.getInstance().getSdkConfig();
    }
}
