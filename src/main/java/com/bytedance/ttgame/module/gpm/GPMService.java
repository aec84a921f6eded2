/*
 * Adapts the SDK's performance monitoring interface onto GPMMonitor. Every scene call first passes
 * checkInvalid, which drops calls with an empty scene or tag or with a tag on the avoidModules
 * list. It then joins tag and scene into one scene name. Cost timing keeps start times, stage
 * durations and copied info maps in three concurrent maps that share one scene+tag+event key, so
 * monitorCostStart must come before monitorCostStage or monitorCostEnd will report anything. init
 * runs only in the main process and builds the MonitorConfig from region, app id and local
 * settings; it is also the only place that fills the avoidModules list checkInvalid reads.
 */
package com.bytedance.ttgame.module.gpm;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.frameworks.gpm.GPMMonitor;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.main.internal.settings.IGsdkSettingsService;
import com.bytedance.ttgame.module.crash.api.ICrashService;
import com.bytedance.ttgame.module.gpm.api.IGPMService;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;

import gpm.main.MonitorConfig;
import gpm.main.LogCallback;
import gpm.main.SceneCallback;
import gpm.main.GPMSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class GPMService implements IGPMService {
    private static final String TAG = "gpm";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_COST = "cost";
    private static final String KEY_MODULE_NAME = "module_name";
    //local setting keyword
    private static final String GPM_SEV_SWITCH_FPS = "gpm_fps";
    private static final String GPM_SEV_SWITCH_CPU = "gpm_cpu";
    private static final String GPM_SEV_SWITCH_MEM = "gpm_memory";
    private static final String GPM_SEV_SWITCH_THREAD = "gpm_thread";
    private static final String GPM_SEV_SWITCH_THREAD_INTERVAL = "gpm_thread_interval";
    private static final String GPM_SEV_SWITCH_CPU_INTERVAL = "gpm_cpu_interval";
    private static final String GPM_SEV_SWITCH_MEM_INTERVAL = "gpm_memory_interval";
    private static final String GPM_SEV_AVOID_MODULES = "gpm_avoid_modules";
    private static final String GPM_SWITCH_KEY = "gsdk_gpm_performance_config";
    private static final String GAME_SCENE = "game_scene";

    /**
     * For each event key, the uptime in milliseconds of the last checkpoint (the start or the
     * latest stage). Each stage moves it forward so stage costs are deltas, and monitorCostEnd
     * removes it.
     */
    private final Map<String, Long> timeTags = new ConcurrentHashMap<>();
    /**
     * For each event key, a copy of the info map given to monitorCostStart, held until
     * monitorCostEnd merges it into the report.
     */
    private final Map<String, Map<String, Object>> dataSets = new ConcurrentHashMap<>();
    //local variable record all stage cost
    private final Map<String, JSONArray> stageTimes = new ConcurrentHashMap<>();
    //local variable record which module should be avoid for monitor
    private JSONArray avoidModules = null;

    //------------------------- API -------------------------

    @Override
    public void logSceneStart(String scene, String tag,
                              @Nullable Map<String, Object> infoMap) {
        // A true result means the call is dropped silently: scene or tag is empty, or the tag is
        // listed in avoidModules.
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // Every scene method builds the name the same way, so start, info, end and report
            // calls for the same tag and scene hit one GPM scene; tag "pay" and scene "order" give
            // "pay_order".
            String sceneName = tag + '_' + scene;
            GPMMonitor.logSceneStart(sceneName);
            // The tag is logged as module_name before the caller's entries are logged.
            GPMMonitor.logSceneInfoStr(sceneName, KEY_MODULE_NAME, tag);
            if (infoMap != null && !infoMap.isEmpty()) {
                for (String key : infoMap.keySet()) {
                    Object val = infoMap.get(key);
                    if (val == null) {
                        continue;
                    }
                    // Only Integer values go through the int call; Long, Double, Boolean and any
                    // other non-null value are sent as their toString text, and null values are
                    // skipped.
                    if (val instanceof Integer) {
                        GPMMonitor.logSceneInfoInt(sceneName, key, (int) val);
                    } else {
                        GPMMonitor.logSceneInfoStr(sceneName, key, val.toString());
                    }
                }
            }
        } catch (Throwable e) {
            Timber.tag(TAG).e("logSceneStart failed,", e.getMessage());
        }
    }

    @Override
    public void logSceneEnd(String scene, String tag) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // Ends the scene opened by logSceneStart with the same tag and scene, since both build
            // the identical "tag_scene" name.
            GPMMonitor.logSceneEnd(tag + '_' + scene);
        } catch (Throwable e) {
            Timber.tag(TAG).e("logSceneEnd failed,", e.getMessage());
        }
    }

    @Override
    public void logSceneInfo(String scene, String tag, String key, int value) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            GPMMonitor.logSceneInfoInt(tag + '_' + scene, key, value);
        } catch (Throwable e) {
            Timber.tag(TAG).e("logSceneInfo failed,", e.getMessage());
        }
    }

    @Override
    public void logSceneInfo(String scene, String tag, String key, String val) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            GPMMonitor.logSceneInfoStr(tag + '_' + scene, key, val);
        } catch (Throwable e) {
            Timber.tag(TAG).e("logSceneInfo failed,", e.getMessage());
        }
    }

    @Override
    public void monitorReport(String scene, String tag,
                              @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // The report map is a fresh copy of the caller's map with module_name set to the tag,
            // replacing any module_name the caller passed.
            GPMMonitor.logSceneReport(tag + '_' + scene, checkAndFillMap(tag, infoMap));
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorReport,", e.getMessage());
        }
    }

    @Override
    public void monitorCost(String scene, String tag, long cost,
                            @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // The cost is wrapped as a one-element JSONArray, the same shape monitorCostEnd
            // reports for staged timings.
            GPMMonitor.logSceneReport(tag + '_' + scene, checkAndFillMapWithCost(tag, infoMap, cost));
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorCost,", e.getMessage());
        }
    }

    @Override
    public void monitorCostStart(String scene, String tag, String event,
                                 @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // The key is plain concatenation with no separator. A second start with the same key
            // replaces the earlier start time, and replaces the stored info only when infoMap is
            // non-null.
            String eventTag = scene + tag + event;
            // uptimeMillis is monotonic and not moved by wall-clock changes, so durations stay
            // non-negative; it does not count deep sleep.
            long now = SystemClock.uptimeMillis();
            timeTags.put(eventTag, now);

            if (infoMap != null) {
                dataSets.put(eventTag, new HashMap<>(infoMap));
            }
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorCostStart,", e.getMessage());
        }
    }

    @Override
    public void monitorCostStage(String scene, String tag, String event) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            String eventTag = scene + tag + event;
            Long startTime = timeTags.get(eventTag);
            // A stage with no matching start, or one after the end has removed the key, is
            // ignored.
            if (startTime == null) {
                return;
            }

            long now = SystemClock.uptimeMillis();
            // The duration is measured from the last checkpoint. For example, a start at 1000 and
            // stages at 1300 and 1750 record [300, 450], and the checkpoint moves to 1750.
            long duration = now - startTime;
            timeTags.put(eventTag, now);
            JSONArray array = stageTimes.get(eventTag);
            if (array == null) {
                array = new JSONArray();
            }
            array.put(duration);
            // The put is needed for the first stage, when the array was just created and is not
            // yet in the map.
            stageTimes.put(eventTag, array);
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorCostStage,", e.getMessage());
        }
    }

    @Override
    public void monitorCostEnd(String scene, String tag, String event,
                               @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            String eventTag = scene + tag + event;
            // remove consumes the start, so a second end without a new start reports nothing, and
            // stages after the end are ignored.
            Long startTime = timeTags.remove(eventTag);
            if (startTime != null) {
                JSONArray array = stageTimes.remove(eventTag);
                // The info map copied at monitorCostStart is taken out on both branches and goes
                // into the reported map; the end's info, module name and cost win on a clash.
                Map<String, Object> dataSet = dataSets.remove(eventTag);
                Map<String, Object> data;

                if (array != null) {
                    // The final segment is appended after the stages. Continuing the example, an
                    // end at 2000 reports cost [300, 450, 250].
                    array.put(SystemClock.uptimeMillis() - startTime);
                    data = checkAndFillMap(tag, infoMap);
                    data.put(KEY_COST, array);
                } else {
                    // With no stages, cost is the single total, so a start at 1000 and an end at
                    // 2000 report [1000].
                    data = checkAndFillMapWithCost(tag, infoMap,
                            SystemClock.uptimeMillis() - startTime);
                }
                if (dataSet != null) {
                    // putIfAbsent lets the start-time info fill only keys that the end info,
                    // module_name or cost have not already set.
                    dataSet.forEach(data::putIfAbsent);
                }

                GPMMonitor.logSceneReport(tag + '_' + scene, data);
            }
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorCostEnd,", e.getMessage());
        }
    }

    @Override
    public void monitorRateSuccess(String scene, String tag,
                                   @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            // The success flag is the int 1 here and 0 in monitorRateFailed, so both feed one rate
            // for the same scene.
            GPMMonitor.logSceneReport(tag + '_' + scene, checkAndFillMapWithSuccess(tag, infoMap, 1));
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorRateSuccess,", e.getMessage());
        }
    }

    @Override
    public void monitorRateFailed(String scene, String tag,
                                  @Nullable Map<String, Object> infoMap) {
        if (checkInvalid(scene, tag)) {
            return;
        }

        try {
            GPMMonitor.logSceneReport(tag + '_' + scene, checkAndFillMapWithSuccess(tag, infoMap, 0));
        } catch (Throwable e) {
            Timber.tag(TAG).e("monitorRateFailed,", e.getMessage());
        }
    }

    @Override
    public void logMemoryUsage() {
        try {
            // Unlike the scene methods, this one has no scene or tag, so checkInvalid and the
            // avoid list do not apply.
            GPMMonitor.logMemoryUsage();
        } catch (Throwable e) {
            Timber.tag(TAG).e("logMemoryUsage failed,", e.getMessage());
        }
    }

    //------------------------- internal method-------------------------

    /**
     * fill common params for data map
     *
     * @param tag   module name
     * @param input origin map
     * @return filled map
     */
    private Map<String, Object> checkAndFillMap(String tag,
                                                @Nullable Map<String, Object> input) {
        // A new map is built on every call, so the caller's map is never changed by the fields
        // added afterwards.
        Map<String, Object> data = new HashMap<>();
        if (input != null && !input.isEmpty()) {
            data.putAll(input);
        }
        //fill common params
        data.put(KEY_MODULE_NAME, tag);

        return data;
    }

    private Map<String, Object> checkAndFillMapWithCost(String tag,
                                                        @Nullable Map<String, Object> input,
                                                        long cost) {
        Map<String, Object> data = checkAndFillMap(tag, input);
        // A new JSONArray holding one long is built for each report.
        data.put(KEY_COST, new JSONArray().put(cost));

        return data;
    }

    private Map<String, Object> checkAndFillMapWithSuccess(String tag,
                                                           @Nullable Map<String, Object> input,
                                                           int isSuccess) {
        Map<String, Object> data = checkAndFillMap(tag, input);
        data.put(KEY_SUCCESS, isSuccess);

        return data;
    }

    /**
     * check invalid param
     *
     * @return should avoid report?
     */
    private boolean checkInvalid(String scene, String tag) {
        //必要参数判断
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(tag)) {
            // Empty or null scene and tag are rejected before the avoid list is looked at.
            return true;
        }
        //按需关闭
        if (avoidModules == null || avoidModules.length() <= 0) {
            // Before init, or when the settings give no avoid list, no module is blocked.
            return false;
        }

        try {
            int index = 0;
            int length = avoidModules.length();
            while (index < length) {
                // The match is exact and case-sensitive against each entry. If reading an entry
                // throws, the scan stops at the catch below and the method returns false, so the
                // call is reported.
                if (tag.equals(avoidModules.getString(index))) {
                    return true;
                }
                index++;
            }
        } catch (Throwable e) {
            Timber.tag(TAG).e("parse avoid modules failed", e.toString());
        }

        return false;
    }

    void init(@Nullable SdkConfig sdkConfig, @Nullable final Context context) {
        // With no config or outside the main process, init returns before GPMMonitor.init, and the
        // avoid list stays unset.
        if (sdkConfig == null || !ProcessUtils.isInMainProcess(context)) {
            return;
        }

        MonitorConfig.Region region;
        // A CN flavor takes priority; otherwise the America check picks the American region, and
        // every other case falls to Singapore.
        if (FlavorUtilKt.isCnFlavor()) {
            region = MonitorConfig.Region.CHINA;
        } else if (I18nUtils.isAmerica()) {
            region = MonitorConfig.Region.AMERICAN;
        } else {
            region = MonitorConfig.Region.SINGAPORE;
        }

        MonitorConfig config = new MonitorConfig();
        // appId must be decimal digits; parseInt sits outside any try here, so a non-numeric id
        // throws out of init before the monitor starts.
        int appId = Integer.parseInt(sdkConfig.appId);
        config.setAppId(appId);
        config.setRegion(region);

        //default switches
        boolean isFpsEnable = true;
        // All four collectors start enabled and are turned off only by explicit false values in
        // the local settings.
        boolean isCpuEnable = true;
        boolean isMemoryEnable = true;
        boolean isThreadEnable = true;

        //load local setting
        IGsdkSettingsService service = ModuleManager.INSTANCE.getService(IGsdkSettingsService.class);
        if (service != null) {
            try {
                // The expected shape is like {"gsdk_gpm_performance_config": {"gpm_fps": false,
                // "gpm_cpu_interval": 500, "gpm_avoid_modules": ["pay"]}}.
                JSONObject local = service.getAPPLocalSettings();
                if (local.has(GPM_SWITCH_KEY)) {
                    JSONObject obj = local.optJSONObject(GPM_SWITCH_KEY);
                    if (obj != null) {
                        isFpsEnable = obj.optBoolean(GPM_SEV_SWITCH_FPS, true);
                        isCpuEnable = obj.optBoolean(GPM_SEV_SWITCH_CPU, true);
                        isMemoryEnable = obj.optBoolean(GPM_SEV_SWITCH_MEM, true);
                        isThreadEnable = obj.optBoolean(GPM_SEV_SWITCH_THREAD, true);

                        // Each interval is set only when its key exists, so MonitorConfig keeps
                        // its own value otherwise; the optInt fallback applies only when the key
                        // exists but is not a number.
                        if (obj.has(GPM_SEV_SWITCH_CPU_INTERVAL)) {
                            config.setCpuInterval(obj.optInt(GPM_SEV_SWITCH_CPU_INTERVAL, 1000));
                        }

                        if (obj.has(GPM_SEV_SWITCH_MEM_INTERVAL)) {
                            config.setMemoryInterval(
                                    obj.optInt(GPM_SEV_SWITCH_MEM_INTERVAL, 1000 * 8));
                        }

                        if (obj.has(GPM_SEV_SWITCH_THREAD_INTERVAL)) {
                            config.setThreadInterval(
                                    obj.optInt(GPM_SEV_SWITCH_THREAD_INTERVAL, 1000 * 8));
                        }

                        if (obj.has(GPM_SEV_AVOID_MODULES)) {
                            // This is the only place avoidModules is assigned; a value that is not
                            // a JSON array yields null, which blocks nothing.
                            avoidModules = obj.optJSONArray(GPM_SEV_AVOID_MODULES);
                            if (avoidModules != null) {
                                Timber.tag(TAG)
                                        .i("following modules should be avoided,", avoidModules.toString());
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // If reading the settings throws partway, the switches already read keep their
                // values and the rest stay true.
                Timber.tag(TAG).d("fetch gpm local setting failed, " + e.getMessage());
            }
        }

        config.setFpsEnabled(isFpsEnable);
        config.setCpuEnabled(isCpuEnable);
        config.setMemoryEnabled(isMemoryEnable);
        config.setThreadEnabled(isThreadEnable);

        // Each common log event from GPM is converted to a JSONObject and forwarded to both
        // monitor services in turn. A missing service or a bad param ends up in the catch, and the
        // second service is skipped if the first call throws.
        config.setCommonLogHandler((event, params) -> {
            try {
                JSONObject data = new JSONObject(params);
                IMainInternalService internalService =
                        ModuleManager.INSTANCE.getService(IMainInternalService.class);
                internalService.monitorCommonLog(event, data);
                ISdkMonitorLogService sdkService =
                        ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class);
                sdkService.monitorCommonLog(event, data);
            } catch (Throwable e) {
                Timber.tag(TAG).d("JSONError:" + e.toString());
            }
        });

        config.setSceneCallback(new SceneCallback() {
            @Override
            public void onSceneStart(String type, String value) {
                // Only scene events whose type is "game_scene" reach the crash service; other
                // scene types are ignored.
                if (TextUtils.isEmpty(type) || !GAME_SCENE.equals(type)) {
                    return;
                }
                try {
                    ICrashService service =
                            ModuleManager.INSTANCE.getService(ICrashService.class);
                    // The scene value is handed to the crash service as its scene tag while the
                    // game scene runs.
                    service.addSceneTag(value);
                } catch (Throwable e) {
                    Timber.tag(TAG).d("notifySceneStart:", e.toString());
                }
            }

            @Override
            public void onSceneEnd(String type, String value) {
                if (TextUtils.isEmpty(type) || !GAME_SCENE.equals(type)) {
                    return;
                }
                try {
                    ICrashService service = ModuleManager.INSTANCE.getService(ICrashService.class);
                    // On scene end a fixed tag is sent instead of the scene value.
                    service.addSceneTag("");
                } catch (Throwable e) {
                    Timber.tag(TAG).d("notifySceneEnd:", e.toString());
                }
            }
        });

        // Routes GPM's own debug, warn and error messages through Timber under the tag GPM
        // supplies.
        config.setLogCallback(new LogCallback() {
            @Override
            public void debug(String tag, String formatString) {
                Timber.tag(tag).d(formatString);
            }

            @Override
            public void error(String tag, String formatString) {
                Timber.tag(tag).e(formatString);
            }

            @Override
            public void warn(String tag, String formatString) {
                Timber.tag(tag).w(formatString);
            }
        });
        config.setDispatcher(GPMSettings.getInstance().getDispatcher(0));
        config.setReportEnabled(false);

        // The config is passed here, so every setter above must run before this call; later
        // changes to the config object are not applied by this class.
        GPMMonitor.init(context, config);
        Timber.tag(TAG).d("init success!");
    }
}
