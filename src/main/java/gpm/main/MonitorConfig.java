/*
 * A plain bean of fields with setters and getters and no locking or volatile fields, so a value
 * written on one thread is seen by a reader on another only through the callers' own ordering.
 * Several getters carry other names than their setters, so look a pair up by the field it touches.
 * The last six methods read no field and return constants.
 */
package gpm.main;

import java.util.concurrent.Executor;

/**
 * GPM's settings: GPMService fills them in and GPMMonitor reads them at init. Switches that nothing
 * sets are off, and the intervals (in milliseconds) keep the defaults below.
 */
public class MonitorConfig {
    /**
     * GPMTest expects an SDK region of "America" to arrive here as AMERICAN, and the graphic-level
     * request sends the constant's name.
     */
    public enum Region {
        CHINA, AMERICAN, SINGAPORE
    }

    /** The one sink for GPM's reports: the event name (native's url) and its JSON text. */
    public interface Uploader {
        /**
         * GPMTest shows a native uploadReport of "native_event" reaching this sink under that
         * event name, with its JSON text unchanged.
         */
        void upload(String url, String content);
    }

    /** Hears the device's graphic level that the graphic-level service answers. */
    public interface GraphicLevelListener {
        /**
         * In GPMTest a service answer of {"level": 2} reaches this method as 2.
         */
        void onGraphicLevel(int level);
    }

    /**
     * Stays 0 until setAppId; the graphic-level request sends it as aid.
     */
    private int aid;
    private Region region;
    /**
     * The four switches start false; GPMTest expects fps and cpu off and thread and memory on once
     * the local settings are applied.
     */
    private boolean fpsEnabled;
    private boolean cpuEnabled;
    private boolean memoryEnabled;
    private boolean threadEnabled;
    /**
     * In GPMTest a gpm_cpu_interval of 500 replaces this default, while a non-numeric
     * gpm_thread_interval leaves the thread interval at 8000.
     */
    private int cpuInterval = 1000;
    private int memoryInterval = 8000;
    private int threadInterval = 8000;
    private Uploader uploader;
    private SceneCallback sceneCallback;
    private LogCallback logCallback;
    private Executor dispatcher;
    private boolean reportEnabled;
    private GraphicLevelListener graphicLevelListener;
    /**
     * Tests point this at a local server through setGraphicLevelUrl before asking for a level.
     */
    private String graphicLevelUrl = "https://mon.app-sdk.example/gpm/graphic_level";

    public void setAppId(int appId) {
        aid = appId;
    }

    public int getAid() {
        return aid;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }

    public void setFpsEnabled(boolean enabled) {
        fpsEnabled = enabled;
    }

    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    public void setCpuEnabled(boolean enabled) {
        cpuEnabled = enabled;
    }

    public boolean isCpuEnabled() {
        return cpuEnabled;
    }

    public void setMemoryEnabled(boolean enabled) {
        memoryEnabled = enabled;
    }

    /**
     * Reads memoryEnabled, which setMemoryEnabled writes.
     */
    public boolean isMemStatEnabled() {
        return memoryEnabled;
    }

    public void setThreadEnabled(boolean enabled) {
        threadEnabled = enabled;
    }

    public boolean isThreadEnabled() {
        return threadEnabled;
    }

    public void setCpuInterval(int interval) {
        cpuInterval = interval;
    }

    public int getCpuInterval() {
        return cpuInterval;
    }

    public void setMemoryInterval(int interval) {
        memoryInterval = interval;
    }

    /**
     * Pairs with setMemoryInterval; native receives this value as mem_stat_interval.
     */
    public int getMemStatInterval() {
        return memoryInterval;
    }

    public void setThreadInterval(int interval) {
        threadInterval = interval;
    }

    public int getThreadInterval() {
        return threadInterval;
    }

    /**
     * Stores the Uploader that getUploader hands back.
     */
    public void setCommonLogHandler(Uploader handler) {
        uploader = handler;
    }

    public Uploader getUploader() {
        return uploader;
    }

    public void setSceneCallback(SceneCallback callback) {
        sceneCallback = callback;
    }

    /**
     * Pairs with setSceneCallback; null until one is set.
     */
    public SceneCallback getSceneNotifier() {
        return sceneCallback;
    }

    public void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /**
     * Pairs with setLogCallback; null until one is set.
     */
    public LogCallback getLogger() {
        return logCallback;
    }

    public void setDispatcher(Executor dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public void setGraphicLevelListener(GraphicLevelListener listener) {
        graphicLevelListener = listener;
    }

    public GraphicLevelListener getGraphicLevelListener() {
        return graphicLevelListener;
    }

    public void setGraphicLevelUrl(String url) {
        graphicLevelUrl = url;
    }

    public String getGraphicLevelUrl() {
        return graphicLevelUrl;
    }

    // Nothing sets these: the switches stay off and the intervals at GPMService's fallbacks.

    public boolean isDriverMetricsDisabled() {
        // GPMTest sees these switches reach native as driver_metrics_disable=0,
        // piracy_stat_enabled=0 and signal_catch=0, and isTest as is_test value 0.
        return false;
    }

    public boolean isPiracyStatEnabled() {
        return false;
    }

    public boolean isSignalCatchEnabled() {
        return false;
    }

    public boolean isTest() {
        return false;
    }

    /**
     * These reach native's cxxSetInterval as driver_metrics_interval=1000 and
     * piracy_stat_interval=8000.
     */
    public int getDriverMetricsInterval() {
        return 1000;
    }

    public int getPiracyStatInterval() {
        return 8000;
    }
}
