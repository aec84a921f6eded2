/*
 * Declares the main module's internal calls: event logging, monitor logging and the game's SDK
 * config.
 */
package com.bytedance.ttgame.main.internal;

import com.bytedance.ttgame.core.SdkConfig;

import org.json.JSONObject;

public interface IMainInternalService {
    void sendLog(String event, JSONObject params);

    void monitorCommonLog(String event, JSONObject params);

    SdkConfig getSdkConfig();
}
