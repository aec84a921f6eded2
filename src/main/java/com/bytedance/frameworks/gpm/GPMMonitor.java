/*
 * Static facade over the native library gpm, which loads when the class initializes. Getters
 * return device, CPU, GPU, memory, battery, screen and environment values from helper classes.
 * init copies a MonitorConfig's switches and intervals into native code, then starts it with the
 * app cache directory. Scene methods tag their records with SCENE_TYPE and scene reports with
 * SCENE_REPORT_TYPE, while global values go to both. Native code calls back into uploadReport and
 * the two scene notifiers, which forward to handlers held by the stored config. Until init
 * succeeds, the config-dependent paths do nothing and log nothing, and methods that pass
 * appContext pass null.
 */
package com.bytedance.frameworks.gpm;

import android.annotation.SuppressLint;
import android.content.Context;

import gpm.main.MonitorConfig;
import g.main.GraphicLevelClient;
import g.main.EnvInfo;
import g.main.CpuInfo;
import g.main.DeviceInfo;
import g.main.GpuInfo;
import g.main.SystemInfo;
import g.main.BatteryInfo;
import g.main.ScreenInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GPMMonitor {
    /**
     * Tag passed with every message sent to the config's logger.
     */
    private static final String MODULE_TAG = "gpm";
    /**
     * Type for scene start, end and info records; global info is written under this type and also
     * under SCENE_REPORT_TYPE.
     */
    private static final String SCENE_TYPE = "sdk_scene";
    private static final String SCENE_REPORT_TYPE = "sdk_scene_report";
    /**
     * Holds the application context from init rather than the caller's context, so the static
     * reference does not keep an activity alive; it is null until init runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;
    /**
     * Set only by init. Callbacks, loggers and the test-mode check read it and treat null as
     * disabled.
     */
    private static MonitorConfig config = null;

    public static String getDeviceBrand() {
        return DeviceInfo.getBrand();
    }

    public static String getDeviceModel() {
        return DeviceInfo.getModel();
    }

    public static String getDeviceManufacturer() {
        return DeviceInfo.getManufacturer();
    }

    public static String getDeviceOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static int getNetworkType() {
        // Passes appContext, which is null if init has not run.
        return EnvInfo.getNetworkType(appContext);
    }

    public static String getNetworkName() {
        return EnvInfo.getNetworkName(appContext);
    }

    public static String getAppVersion() {
        return EnvInfo.getAppVersion();
    }

    public static int getCpuFrequency() {
        return CpuInfo.getFrequency();
    }

    public static int getCpuCoreCount() {
        return CpuInfo.getCoreCount();
    }

    public static String getCpuModel() {
        return CpuInfo.getModel();
    }

    public static String getGpuModel() {
        return GpuInfo.getModel();
    }

    public static String getGlVersion() {
        return GpuInfo.getGlVersion();
    }

    public static int getTotalMemory() {
        return SystemInfo.getTotalMemory();
    }

    public static int getBatteryLevel() {
        return BatteryInfo.getLevel();
    }

    public static int getBatteryTemperature() {
        return BatteryInfo.getTemperature();
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    /**
     * Rejects a null context or config with IllegalArgumentException and leaves the prior state
     * untouched. Switches and intervals are handed to native code before cxxInit, and the is_test
     * flag after it; for example, a test config records is_test = 1 for both record types.
     */
    public static void init(Context context, MonitorConfig config) {
        if (context != null && config != null) {
            appContext = context.getApplicationContext();
            GPMMonitor.config = config;

            // Argument order must match the native signature. The driver-metrics flag is a disable
            // switch, while the other three are enable switches.
            cxxSetSwitch(config.isDriverMetricsDisabled(), config.isMemStatEnabled(),
                    config.isPiracyStatEnabled(), config.isSignalCatchEnabled());
            // Interval order is driver metrics, piracy, memory, unlike the switch order above,
            // which puts memory before piracy.
            cxxSetInterval(config.getDriverMetricsInterval(), config.getPiracyStatInterval(),
                    config.getMemStatInterval());

            cxxInit(appContext.getCacheDir().getAbsolutePath());

            setGlobalInfoInt("is_test", config.isTest() ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Must set non null context and config");
        }
    }

    public static MonitorConfig getConfig() {
        return config;
    }

    /**
     * Does nothing unless init stored a config with a graphic level listener; the listener is only
     * checked here, not called. The caller's GPU model and GL version go into the map beside
     * values from the local getters. Any Throwable from GraphicLevelClient.request is logged at
     * debug level instead of thrown.
     */
    public static void reportGraphicLevel(String gpuModel, String glVersion) {
        if (config == null || config.getGraphicLevelListener() == null) {
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("aid", config.getAid());
        param.put("region", config.getRegion());
        param.put("device_model", getDeviceModel());
        param.put("gpu_model", gpuModel);
        param.put("open_gl_version", glVersion);
        param.put("memory", getTotalMemory());
        param.put("cpu_model", getCpuModel());
        param.put("cpu_core", getCpuCoreCount());
        param.put("cpu_frequency", getCpuFrequency());

        try {
            GraphicLevelClient.request(param);
        } catch (Throwable throwable) {
            logDebug("request graphic level:" + throwable.toString());
        }
    }

    public static String getCpuHardware() {
        return CpuInfo.getHardware();
    }

    public static String getSystemProperty() {
        return SystemInfo.getSystemProperty(appContext);
    }

    public static int getScreenWidth() {
        return ScreenInfo.getWidth();
    }

    public static String getScreenSize() {
        return ScreenInfo.getSize();
    }

    // called from cxx
    @SuppressWarnings("unused")
    private static void uploadReport(String url, String content) {
        // Without a config or uploader the report is dropped, and the debug log is also silent if
        // no logger is set.
        if (config == null || config.getUploader() == null) {
            logDebug("uploader is null");
        } else {
            config.getUploader().upload(url, content);
        }
    }

    // called from cxx
    @SuppressWarnings("unused")
    private static void notifySceneStart(String type, String scene) {
        if (config == null || config.getSceneNotifier() == null) {
            logDebug("sceneNotifier is null");
        } else {
            config.getSceneNotifier().onSceneStart(type, scene);
        }
    }

    // called from cxx
    @SuppressWarnings("unused")
    private static void notifySceneEnd(String type, String scene) {
        if (config == null || config.getSceneNotifier() == null) {
            logDebug("sceneNotifier is null");
        } else {
            config.getSceneNotifier().onSceneEnd(type, scene);
        }
    }

    /**
     * Writes the same key under both record types, so scene records and scene reports share global
     * values; setGlobalInfoStr does the same for strings.
     */
    public static void setGlobalInfoInt(String key, int value) {
        cxxLogGlobalInfoInt(SCENE_TYPE, key, value);
        cxxLogGlobalInfoInt(SCENE_REPORT_TYPE, key, value);
    }

    public static void setGlobalInfoStr(String key, String value) {
        cxxLogGlobalInfoStr(SCENE_TYPE, key, value);
        cxxLogGlobalInfoStr(SCENE_REPORT_TYPE, key, value);
    }

    public static void logSceneInfoInt(String scene, String key, int value) {
        cxxLogSceneInfoInt(SCENE_TYPE, scene, key, value);
    }

    public static void logSceneInfoStr(String scene, String key, String value) {
        cxxLogSceneInfoStr(SCENE_TYPE, scene, key, value);
    }

    public static void logSceneStart(String scene) {
        cxxLogSceneStart(SCENE_TYPE, scene);
    }

    public static void logSceneEnd(String scene) {
        // In test mode SystemInfo.onTestSceneEnd runs before native code ends the scene.
        if (config != null && config.isTest()) {
            SystemInfo.onTestSceneEnd();
        }
        cxxLogSceneEnd(SCENE_TYPE, scene);
    }

    public static void logSceneReport(String scene, Map<String, Object> reportMap) {
        // Copies each map entry into a JSONObject and sends its text; for example, {fps=60}
        // becomes {"fps":60}. A null map, or a value JSONObject rejects such as a NaN double,
        // throws inside the try, and the report is dropped with only a debug log.
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : reportMap.keySet()) {
                jsonObject.put(key, reportMap.get(key));
            }
            cxxLogSceneReport(SCENE_REPORT_TYPE, scene, jsonObject.toString());
        } catch (Throwable throwable) {
            logDebug("scene report error:" + throwable.toString());
        }
    }

    public static void logMemoryUsage() {
        cxxLogMemoryUsage();
    }

    /**
     * Native entry points bound from library gpm, which the static block at the end of the class
     * loads on first use of the class.
     */
    native static void cxxInit(String cacheDir);

    native static void cxxSetSwitch(
            boolean driver_metrics_disable,
            boolean mem_stat_enabled,
            boolean piracy_stat_enabled,
            boolean signal_catch);

    native static void cxxSetInterval(
            int driver_metrics_interval,
            int piracy_stat_interval,
            int mem_stat_interval);

    native static void cxxLogSceneStart(String type, String sceneId);

    native static void cxxLogSceneEnd(String type, String sceneId);

    public native static void cxxLogGlobalInfoInt(String type, String key, int value);

    native static void cxxLogGlobalInfoStr(String type, String key, String value);

    native static void cxxLogSceneInfoInt(String type, String sceneId, String key, int value);

    native static void cxxLogSceneInfoStr(String type, String sceneId, String key, String value);

    native static void cxxLogMemoryUsage();

    native static void cxxLogSceneReport(String type, String sceneId, String jsonReport);

    /**
     * The three log methods forward to the config's logger under MODULE_TAG. They drop the message
     * when there is no config or logger, which includes every call before init.
     */
    public static void logInfo(String format) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().info(MODULE_TAG, format);
        }
    }

    public static void logDebug(String format) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().debug(MODULE_TAG, format);
        }
    }

    public static void logWarning(String format) {
        if (config != null && config.getLogger() != null) {
            config.getLogger().warn(MODULE_TAG, format);
        }
    }

    static {
        // Runs once when the class initializes. If the library cannot be loaded, initialization
        // fails and every later use of the class errors.
        System.loadLibrary("gpm");
    }
}
