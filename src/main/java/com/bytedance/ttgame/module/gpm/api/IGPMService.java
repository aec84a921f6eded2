/*
 * Declares GPM's reporting calls: scenes opened and closed by name with info attached, one-off
 * reports, timings, success and failure reports, and a memory snapshot. Each infoMap parameter is
 * marked nullable.
 */
package com.bytedance.ttgame.module.gpm.api;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The SDK's performance monitor: scenes and monitor events, each named by a scene and the
 * reporting module's tag.
 */
public interface IGPMService {
    void logSceneStart(String scene, String tag, @Nullable Map<String, Object> infoMap);

    void logSceneEnd(String scene, String tag);

    /**
     * Two overloads let a scene's info value be an int or a String under the same key.
     */
    void logSceneInfo(String scene, String tag, String key, int value);

    void logSceneInfo(String scene, String tag, String key, String value);

    void monitorReport(String scene, String tag, @Nullable Map<String, Object> infoMap);

    /**
     * Here the caller supplies the measured cost; the start, stage and end calls below take only
     * names, leaving the timing to the service.
     */
    void monitorCost(String scene, String tag, long cost, @Nullable Map<String, Object> infoMap);

    void monitorCostStart(String scene, String tag, String event,
                          @Nullable Map<String, Object> infoMap);

    void monitorCostStage(String scene, String tag, String event);

    void monitorCostEnd(String scene, String tag, String event,
                        @Nullable Map<String, Object> infoMap);

    void monitorRateSuccess(String scene, String tag, @Nullable Map<String, Object> infoMap);

    void monitorRateFailed(String scene, String tag, @Nullable Map<String, Object> infoMap);

    void logMemoryUsage();
}
