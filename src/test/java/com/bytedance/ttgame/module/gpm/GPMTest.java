/*
 * Robolectric tests for GPM, from the game's IGPMService down to native and back up to the SDK's
 * sink. start plants a Timber tree that records "tag message" lines and captures System.err for
 * native's "gpm: " lines. It then boots the SDK with appId 1234 and region America, saves local
 * settings for the performance config, starts the GPM module and fetches the service. nativeLines
 * takes and clears native's lines, so each call returns only those since the one before. monitor
 * parses the JSON of each Timber line tagged monitor for one event, and callFromNative reaches
 * GPMMonitor's private callbacks by reflection.
 */
package com.bytedance.ttgame.module.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.bytedance.frameworks.gpm.GPMMonitor;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.init.SdkCoreData;
import com.bytedance.ttgame.main.internal.settings.GsdkSettingsService;
import com.bytedance.ttgame.module.crash.CrashService;
import com.bytedance.ttgame.module.crash.api.ICrashService;
import com.bytedance.ttgame.module.gpm.api.IGPMService;

import gpm.main.MonitorConfig;
import gsdk.main.LocalServer;
import gsdk.main.NetDependency;
import gsdk.main.SdkBootstrap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import timber.log.Timber;

/**
 * GPM as the game starts and uses it: IGPMService down to native (its stderr lines) and back up
 * to the SDK's monitor sink (Timber lines), and GPMMonitor's own figures.
 */
@RunWith(RobolectricTestRunner.class)
public class GPMTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList lets Timber add lines from other threads while a test iterates the
     * list.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final PrintStream stderr = System.err;
    private IGPMService gpm;

    @Before
    public void start() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(tag + " " + message);
            }
        });
        // Capture begins before the module starts, so startPassesLocalSettings can see native's
        // init lines.
        System.setErr(new PrintStream(err, true));
        SdkBootstrap.init(app);
        SdkConfig config = new SdkConfig();
        config.appId = "1234";
        config.region = "America";
        SdkCoreData.getInstance().setSdkConfig(config);
        // The settings text is lenient JSON with unquoted keys and single quotes. Its 'x' for
        // gpm_thread_interval is not a number, so the thread interval keeps its default, and
        // gpm_avoid_modules lists ads, whose scenes scenesReachNative expects to be dropped.
        new NetDependency().savePrefs(app, Map.of(GsdkSettingsService.KEY_APP_LOCAL_SETTINGS,
                "{gsdk_gpm_performance_config: {gpm_fps: false, gpm_cpu: false,"
                        + " gpm_cpu_interval: 500, gpm_memory_interval: 3000,"
                        + " gpm_thread_interval: 'x', gpm_avoid_modules: ['ads']}}"));
        GPMModule.start(app);
        gpm = ModuleManager.INSTANCE.getService(IGPMService.class);
    }

    @After
    public void restore() {
        System.setErr(stderr);
        // Removing the tree stops trees from piling up across tests.
        Timber.uprootAll();
    }

    /** Native's lines since the last call. */
    private List<String> nativeLines() {
        List<String> lines = new ArrayList<>();
        // Lines without the "gpm: " prefix are skipped, and the prefix's five characters are cut
        // from the rest.
        for (String line : err.toString().split("\n")) {
            if (line.startsWith("gpm: ")) {
                lines.add(line.substring(5));
            }
        }
        // Resetting means the next call starts fresh.
        err.reset();
        return lines;
    }

    /** The monitor sink's reports of this event (each comes from both SDK monitor services). */
    private List<JSONObject> monitor(String event) throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (String line : logs) {
            if (line.startsWith("monitor " + event + " ")) {
                // Cuts "monitor " (8 characters), the event and one space: for "res_load", 8 + 9 =
                // 17 characters go, leaving the JSON.
                reports.add(new JSONObject(line.substring(event.length() + 9)));
            }
        }
        return reports;
    }

    private static void callFromNative(String name, String first, String second) throws Exception {
        // The null target in invoke works because the method is static; setAccessible opens it
        // though it is private.
        Method method = GPMMonitor.class.getDeclaredMethod(name, String.class, String.class);
        method.setAccessible(true);
        method.invoke(null, first, second);
    }

    @Test
    public void startPassesLocalSettings() {
        MonitorConfig config = GPMMonitor.getConfig();
        // The appId string "1234" arrives as int 1234, and "America" arrives as AMERICAN. The
        // thread and memory switches are on though the settings don't name them. The cpu interval
        // is 500 and the thread interval 8000, because 'x' is ignored.
        assertEquals(1234, config.getAid());
        assertEquals(MonitorConfig.Region.AMERICAN, config.getRegion());
        assertFalse(config.isFpsEnabled() || config.isCpuEnabled());
        assertTrue(config.isThreadEnabled() && config.isMemStatEnabled());
        assertEquals(500, config.getCpuInterval());
        assertEquals(8000, config.getThreadInterval());
        // Native is told the switches, then the intervals, then init with the cache dir, then
        // is_test for both scene types, in that order; the memory interval of 3000 shows up only
        // here.
        assertEquals(List.of("cxxSetSwitch(driver_metrics_disable=0, mem_stat_enabled=1, "
                        + "piracy_stat_enabled=0, signal_catch=0)",
                "cxxSetInterval(driver_metrics_interval=1000, piracy_stat_interval=8000, "
                        + "mem_stat_interval=3000)",
                "cxxInit(cache_dir=" + app.getCacheDir().getAbsolutePath() + ")",
                "cxxLogGlobalInfoInt(type=sdk_scene, key=is_test, value=0)",
                "cxxLogGlobalInfoInt(type=sdk_scene_report, key=is_test, value=0)"), nativeLines());
    }

    @Test
    public void scenesReachNative() {
        // Drops the start-up lines, so only this test's lines remain.
        nativeLines();
        Map<String, Object> info = new HashMap<>();
        info.put("level", 3);
        info.put("speed", 2.5);
        gpm.logSceneStart("battle", "game", info);
        gpm.logSceneInfo("battle", "game", "kills", 7);
        gpm.logSceneInfo("battle", "game", "map", "forest");
        gpm.logSceneEnd("battle", "game");
        // An empty name or an empty module sends nothing to native, and neither does a module
        // listed in gpm_avoid_modules; the expected list ends at the first scene's end.
        gpm.logSceneStart("", "game", info);
        gpm.logSceneEnd("battle", "");
        gpm.logSceneStart("battle", "ads", info);
        // The scene name joins module and name: game and battle give game_battle.
        String scene = "(type=sdk_scene, scene=game_battle";
        List<String> lines = nativeLines();
        assertEquals("cxxLogSceneStart" + scene + ")", lines.get(0));
        // Start info follows module_name: integers go to native as Int lines, while other values,
        // even the double 2.5, go as Str lines.
        assertEquals(List.of("cxxLogSceneInfoStr" + scene + ", key=module_name, value=game)",
                "cxxLogSceneInfoInt" + scene + ", key=level, value=3)",
                "cxxLogSceneInfoStr" + scene + ", key=speed, value=2.5)",
                "cxxLogSceneInfoInt" + scene + ", key=kills, value=7)",
                "cxxLogSceneInfoStr" + scene + ", key=map, value=forest)",
                "cxxLogSceneEnd" + scene + ")"), lines.subList(1, lines.size()));
    }

    @Test
    public void monitorEventsReachTheSdkSink() throws Exception {
        // Each monitor call reaches native as a scene report and also reaches the SDK sink, where
        // both monitor services log it, so every call yields two entries.
        gpm.monitorReport("login", "account", Map.of("channel", "mail"));
        gpm.monitorCost("load", "res", 120, null);
        gpm.monitorRateSuccess("pay", "shop", null);
        gpm.monitorRateFailed("pay", "shop", null);
        // The JSON native gets is the same text the sink got.
        assertTrue(nativeLines().contains("cxxLogSceneReport(type=sdk_scene_report, "
                + "scene=account_login, json=" + monitor("account_login").get(0) + ")"));
        assertEquals(2, monitor("account_login").size());
        assertEquals("mail", monitor("account_login").get(0).getString("channel"));
        assertEquals("res", monitor("res_load").get(0).getString("module_name"));
        // monitorCost puts its figure into a one-element cost array.
        assertEquals(120, monitor("res_load").get(0).getJSONArray("cost").getLong(0));
        // Success and failure share the event shop_pay; with two copies each, index 0 is the
        // success and index 2 the failure.
        assertEquals(1, monitor("shop_pay").get(0).getInt("success"));
        assertEquals(0, monitor("shop_pay").get(2).getInt("success"));
    }

    @Test
    public void costStagesCarryTheStartInfo() throws Exception {
        // Start records the time and the info, a stage closes one interval, and end closes the
        // last and merges its own info. Robolectric's clock advances exactly on SystemClock.sleep,
        // so sleeps of 100 and 150 give cost [100,150] together with from=menu and size=5.
        gpm.monitorCostStart("boot", "res", "unpack", Map.of("from", "menu"));
        SystemClock.sleep(100);
        gpm.monitorCostStage("boot", "res", "unpack");
        SystemClock.sleep(150);
        gpm.monitorCostEnd("boot", "res", "unpack", Map.of("size", 5));
        gpm.monitorCostStart("boot", "res", "whole", Map.of("from", "login"));
        SystemClock.sleep(40);
        gpm.monitorCostEnd("boot", "res", "whole", null);
        // A second end for whole, and a stage and end for never (which was never started), add
        // nothing, so the four reports are the ends of unpack and whole, each logged twice.
        gpm.monitorCostEnd("boot", "res", "whole", null);
        gpm.monitorCostStage("boot", "res", "never");
        gpm.monitorCostEnd("boot", "res", "never", null);
        List<JSONObject> ends = monitor("res_boot");
        assertEquals(4, ends.size());
        assertEquals("[100,150]", ends.get(0).getJSONArray("cost").toString());
        assertEquals("menu", ends.get(0).getString("from"));
        assertEquals(5, ends.get(0).getInt("size"));
        // Index 2 is the first copy of whole: 40 ms, with from=login.
        assertEquals("[40]", ends.get(2).getJSONArray("cost").toString());
        assertEquals("login", ends.get(2).getString("from"));
    }

    @Test
    public void deviceFigures() throws Exception {
        assertFalse(GPMMonitor.getDeviceBrand().isEmpty() || GPMMonitor.getDeviceModel().isEmpty());
        assertFalse(GPMMonitor.getDeviceOsVersion().isEmpty());
        assertTrue(GPMMonitor.getNetworkType() >= 0);
        assertNotNull(GPMMonitor.getCpuModel());
        assertNotNull(GPMMonitor.getGpuModel());
        assertTrue(GPMMonitor.getCpuCoreCount() > 0);
        assertTrue(GPMMonitor.getCpuFrequency() >= 0);
        assertTrue(GPMMonitor.getTotalMemory() > 0);
        // The size text is the width, an x, and a positive height.
        assertTrue(GPMMonitor.getScreenSize().matches(GPMMonitor.getScreenWidth() + "x[1-9]\\d*"));
        assertTrue(new JSONObject(GPMMonitor.getSystemProperty()).getInt("memory_class") > 0);
        // A sticky battery broadcast feeds the figures: level 30 of scale 60 gives 50 percent, and
        // the temperature of 315 passes through unchanged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals(50, GPMMonitor.getBatteryLevel());
        assertEquals(315, GPMMonitor.getBatteryTemperature());
    }

    @Test
    public void graphicLevelReachesTheListener() throws Exception {
        // The server answers any request with level 2; the one-element array lets the lambda write
        // the result.
        try (LocalServer server = new LocalServer(exchange -> exchange.answer = "{\"level\": 2}")) {
            int[] level = {-1};
            MonitorConfig config = GPMMonitor.getConfig();
            config.setGraphicLevelUrl(server.url("/gpm/graphic_level"));
            config.setGraphicLevelListener(answer -> level[0] = answer);
            GPMMonitor.reportGraphicLevel("Mali-G78", "OpenGL ES 3.2");
            // Read right after the call with no wait, so the level has been delivered by the time
            // reportGraphicLevel returns.
            assertEquals(2, level[0]);
            // The request body is JSON with the gpu model, the aid and the region's name.
            JSONObject asked = new JSONObject(server.requests.poll(5, TimeUnit.SECONDS).body);
            assertEquals("Mali-G78", asked.getString("gpu_model"));
            assertEquals(1234, asked.getInt("aid"));
            assertEquals("AMERICAN", asked.getString("region"));
        }
    }

    @Test
    public void callbacksFromNative() throws Exception {
        CrashService crash = (CrashService) ModuleManager.INSTANCE.getService(ICrashService.class);
        // A scene of type game_scene sets the crash service's scene tag, and its end clears the
        // tag to empty.
        callFromNative("notifySceneStart", "game_scene", "boss");
        assertEquals("boss", crash.getSceneTag());
        callFromNative("notifySceneEnd", "game_scene", "boss");
        assertEquals("", crash.getSceneTag());
        callFromNative("uploadReport", "native_event", "{\"fps\":60}");
        // The native event reaches the sink twice; index 1 reads the second copy.
        assertEquals(60, monitor("native_event").get(1).getInt("fps"));
        GPMMonitor.logInfo("i");
        GPMMonitor.logDebug("d");
        GPMMonitor.logWarning("w");
        // All three log levels land under the tag gpm through the Timber tree.
        assertTrue(logs.containsAll(List.of("gpm i", "gpm d", "gpm w")));
        // Clears the earlier native lines, so logMemoryUsage's single line is all that remains.
        nativeLines();
        gpm.logMemoryUsage();
        assertEquals(List.of("cxxLogMemoryUsage()"), nativeLines());
    }
}
