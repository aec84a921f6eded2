/*
 * Runs the game's side of the SDK as one JUnit test under Robolectric and prints what each area
 * answers. Start-up order matters: the config goes into SdkCoreData before GPMModule.start reads
 * it back. Results posted to the main looper are driven by the test itself, which waits on
 * CountDownLatches while idling ShadowLooper. It then covers a backend request, GameProtect, GPM
 * events, each TaskScheduler pool and finally stopping the activity.
 */
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bytedance.gameprotect.GPPacketChannel;
import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.UserConfig;
import com.bytedance.frameworks.gpm.GPMMonitor;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.init.SdkCoreData;
import com.bytedance.ttgame.main.internal.net.ApiResponse;
import com.bytedance.ttgame.module.gpm.GPMModule;
import com.bytedance.ttgame.module.gpm.api.IGPMService;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;

import gsdk.main.LocalServer;
import gsdk.main.RetrofitWrapper;
import gsdk.main.SdkBootstrap;
import gsdk.main.TaskScheduler;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import timber.log.Timber;

/**
 * The game's part, played under Robolectric (the Android host) with the native stand-ins: it
 * starts the SDK, runs a few jobs of each area and prints what comes back.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The profile endpoint, resolved against the base URL given to RetrofitWrapper; its answer
     * arrives through a LiveData instead of blocking.
     */
    interface GameApi {
        @GET("/api/profile")
        LiveData<ApiResponse<String>> profile();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The Android host registers the process lifecycle's initializer from the library's manifest.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Timber.plant(new Timber.DebugTree());
        Application app = RuntimeEnvironment.getApplication();
        SdkBootstrap.init(app);
        SdkConfig config = new SdkConfig();
        config.appId = "4711";
        config.region = I18nUtils.REGION_AMERICA;
        // Must precede GPMModule.start, which hands the GPM service the config that
        // MainInternalService.getSdkConfig reads from SdkCoreData.
        SdkCoreData.getInstance().setSdkConfig(config);
        GPMModule.start(app);

        // The game's backend, on this machine.
        try (LocalServer backend = new LocalServer(exchange -> {
            // Every answer carries this JSON body, a Link header with a "next" relation and a log
            // id header, which ApiResponse exposes as links and logId.
            exchange.answer = "{\"player\":\"ada\",\"level\":7}";
            exchange.answerHeaders.add("link: </api/profile?page=2>; rel=\"next\"");
            exchange.answerHeaders.add("x-tt-logid: 202612130001");
        })) {
            LiveData<ApiResponse<String>> profile =
                    new RetrofitWrapper(backend.url("/")).create(GameApi.class).profile();
            CountDownLatch answered = new CountDownLatch(1);
            // LiveData calls its observers on the main thread, so this runs only when the main
            // looper is idled.
            profile.observeForever(response -> {
                System.out.println("backend: code=" + response.code + " body=" + response.body
                        + " links=" + response.links + " logId=" + response.logId);
                answered.countDown();
            });
            // The test runs on the main looper's thread, so a plain await would never see the
            // answer; each 20 ms timeout idles the looper once.
            while (!answered.await(20, TimeUnit.MILLISECONDS)) {
                ShadowLooper.idleMainLooper();
            }
        }

        UserConfig protection = new UserConfig();
        protection.appContext = app;
        // DriverThread parses appId with Integer.parseInt, so it must stay decimal text that fits
        // an int.
        protection.appId = config.appId;
        protection.region = config.region;
        GameProtect.init(protection);
        GameProtect.setDeviceInfo("device_model", android.os.Build.MODEL);
        CountDownLatch checked = new CountDownLatch(1);
        // The callback may come from another thread; checked.await below holds the test until it
        // counts down.
        GameProtect.isEmulator(isEmulator -> {
            System.out.println("protection: emulator=" + isEmulator);
            checked.countDown();
        }, 1000);
        checked.await();
        Thread.sleep(200); // GameProtect's driver thread hands its lifecycle observer to the main thread
        // Runs that handed-over registration now, before the activity below starts, so the
        // observer is already registered.
        ShadowLooper.idleMainLooper();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        GPPacketChannel channel = GPPacketChannel.open();
        System.out.println("protection: packet written, status=" + channel.writePacketText("aGVsbG8".getBytes())
                + ", read back as text=" + new String(channel.readPacketText()));

        // ModuleManager caches one instance per type, so this is the same service GPMModule.start
        // initialised.
        IGPMService gpm = ModuleManager.INSTANCE.getService(IGPMService.class);
        gpm.logSceneStart("battle", "game", Map.of("map", "desert", "players", 4));
        gpm.monitorCostStart("load", "game", "level", Map.of("level", 7));
        // Robolectric's SystemClock.sleep advances time without waiting: with 120 then 80, the
        // stage comes 120 ms after the start and the end 200 ms after it.
        SystemClock.sleep(120); // Robolectric's clock: loading the level
        gpm.monitorCostStage("load", "game", "level");
        SystemClock.sleep(80);
        gpm.monitorCostEnd("load", "game", "level", null);
        gpm.logSceneEnd("battle", "game");
        System.out.println("gpm: device " + GPMMonitor.getDeviceBrand() + " " + GPMMonitor.getDeviceModel()
                + ", Android " + GPMMonitor.getDeviceOsVersion() + ", " + GPMMonitor.getCpuCoreCount()
                + " cores, " + GPMMonitor.getTotalMemory() + " MB, screen " + GPMMonitor.getScreenSize()
                + ", memory " + GPMMonitor.getSystemProperty());

        // One count per task; 5 must equal the number of pool types the loop walks.
        CountDownLatch tasks = new CountDownLatch(5);
        for (int type = TaskScheduler.TYPE_DEFAULT; type <= TaskScheduler.TYPE_MAIN_IDLE; type++) {
            int poolType = type;
            TaskScheduler.execute(type, () -> {
                System.out.println("task on pool " + poolType + " ran on " + Thread.currentThread().getName());
                tasks.countDown();
            });
        }
        // Tasks posted to the main looper run only while this loop idles it, so the latch could
        // not reach zero otherwise.
        while (!tasks.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
        }
        game.pause().stop();
        // Advances the clock a second so delayed main-thread posts, such as the process
        // lifecycle's delayed stop, run before the test ends.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
