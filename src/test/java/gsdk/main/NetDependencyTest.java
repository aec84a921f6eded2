/*
 * Tests NetDependency and SdkBootstrap: registration with TTNetInit on init, DNS hosts chosen by
 * region, the app id read from the SdkCoreData config, config upload, which preference types are
 * stored, forwarding of log and monitor events to Timber, and requestGet against a LocalServer.
 * Before each test, setUp replaces Timber's trees with one that records into LOG and installs a
 * fresh config. TaskSchedulerTest reuses plantLog and LOG to read scheduler reports.
 */
package gsdk.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.main.internal.init.SdkCoreData;
import com.bytedance.ttnet.TTNetInit;

import gsdk.wrapper_net.NetCompatConfig;
import gsdk.wrapper_net.NetSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class NetDependencyTest {
    /** What Timber logs, as "tag message" lines. */
    static final List<String> LOG = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NetDependency dependency = new NetDependency();

    /**
     * Uproots every tree first so only the recording tree sees log calls, and clears LOG so each
     * test starts from an empty list.
     */
    static void plantLog() {
        LOG.clear();
        Timber.uprootAll();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Tag and message are joined by a space, the form that the expected strings in
                // these tests use.
                LOG.add(tag + " " + message);
            }
        });
    }

    /**
     * The app id is set as the string "4711"; getAppId is expected to return it as the number
     * 4711.
     */
    static void start(Application app, String region) {
        SdkBootstrap.init(app);
        SdkConfig config = new SdkConfig();
        config.appId = "4711";
        config.region = region;
        SdkCoreData.getInstance().setSdkConfig(config);
    }

    @Before
    public void setUp() {
        plantLog();
        // The default host list expected in suppliesHostsAppIdAndConfig depends on this region.
        start(app, "Singapore");
    }

    @Test
    public void initRegistersWithTheNetworkStack() {
        // The static field is cleared by reflection, so the check that getApplication throws when
        // uninitialised depends on the field being named exactly "application".
        assertThrows(RuntimeException.class, () -> SdkBootstrap.init(null));
        ReflectionHelpers.setStaticField(SdkBootstrap.class, "application", null);
        assertThrows(RuntimeException.class, SdkBootstrap::getApplication);

        // A valid init restores the application, and the assertions below check that NetDependency
        // was handed to TTNetInit along with the environment.
        SdkBootstrap.init(app);
        assertSame(app, SdkBootstrap.getApplication());
        assertTrue(TTNetInit.getTTNetDepend() instanceof NetDependency);
        assertSame(app, TTNetInit.getTTNetDepend().getApplication());
        // a.a is the only constant of the TTNetInit.a enum.
        assertEquals(TTNetInit.a.a, TTNetInit.getEnv());
        assertTrue(NetSettings.isEnabled());
        assertTrue(NetCompatConfig.getInstance(app).isModernMode());
    }

    @Test
    public void suppliesHostsAppIdAndConfig() throws Exception {
        // Singapore gives the two hosts in this order. America, set next, is only checked for
        // which host comes first.
        assertArrayEquals(new String[]{"dm16.media-corp-intl.example", "dm-maliva16.media-corp-intl.example"},
                dependency.getDnsHosts());
        start(app, "America");
        assertEquals("dm-maliva16.media-corp-intl.example", dependency.getDnsHosts()[0]);
        assertEquals("ichannel", dependency.getHostAliasMap().get("ichannel.app-sdk.example"));
        assertEquals(4711, dependency.getAppId());
        // With no config installed, getAppId returns -1.
        SdkCoreData.getInstance().setSdkConfig(null);
        assertEquals(-1, dependency.getAppId());

        JSONObject kept = new JSONObject("{\"ttnet\":1}");
        dependency.uploadConfig(kept, true);
        // The call with false leaves the config from the call with true in place: getConfig still
        // returns the same object.
        dependency.uploadConfig(new JSONObject(), false);
        assertSame(kept, NetConfigManager.getInstance().getConfig());
    }

    @Test
    public void savesPreferencesOfTheStoredTypesOnly() {
        // String, Integer, Long, Float and Boolean values are expected to be stored. The Double
        // and the null value are expected to be skipped.
        Map<String, Object> prefs = new HashMap<>();
        prefs.put("host", "ib.app-sdk.example");
        prefs.put("retries", 3);
        prefs.put("since", 5L);
        prefs.put("ratio", 0.5f);
        prefs.put("on", true);
        prefs.put("skipped", 2.5d);
        prefs.put("none", null);
        dependency.savePrefs(app, prefs);
        // A null map is expected to be accepted without throwing and to leave the saved values as
        // they were.
        dependency.savePrefs(app, null);

        assertEquals("ib.app-sdk.example", dependency.getStringPref(app, "host", null));
        assertEquals(3, dependency.getIntPref(app, "retries", 0));
        assertEquals(7, dependency.getIntPref(app, "missing", 7));
        // Read straight from the "gsdk" file in mode 0 (private), because NetDependency has
        // getters only for strings and ints.
        SharedPreferences stored = app.getSharedPreferences("gsdk", 0);
        assertEquals(5L, stored.getLong("since", 0));
        // A delta of 0 is an exact comparison; 0.5f is exactly representable, so this works.
        assertEquals(0.5f, stored.getFloat("ratio", 0), 0);
        assertTrue(stored.getBoolean("on", false));
        assertTrue(!stored.contains("skipped") && !stored.contains("none"));
    }

    @Test
    public void forwardsLogAndMonitorEvents() throws Exception {
        JSONObject api = new JSONObject("{\"status\":200}");
        dependency.monitorApiLog(app, api);
        dependency.monitorLog("dns", api);
        dependency.sendLog2(app, "net_event", "id", null);
        // monitorApiLog is expected to log its event twice under api_all. A null extra map for
        // sendLog2 is expected to appear as an empty JSON object.
        assertEquals(List.of("monitor api_all {\"status\":200}", "monitor api_all {\"status\":200}",
                "monitor dns {\"status\":200}", "log net_event {}"), LOG);
    }

    @Test
    public void requestGetAnswersTheBody() throws Exception {
        try (LocalServer server = new LocalServer(exchange -> {
            // Only the exact path with its query gets 200; any other path gets 503 with the same
            // body, so the second call checks that a non-2xx status throws IOException.
            exchange.status = exchange.path.equals("/ping?x=1") ? 200 : 503;
            exchange.answer = "pong";
        })) {
            assertEquals("pong", dependency.requestGet(1000, server.url("/ping?x=1")));
            assertThrows(java.io.IOException.class, () -> dependency.requestGet(1000, server.url("/down")));
        }
    }
}
