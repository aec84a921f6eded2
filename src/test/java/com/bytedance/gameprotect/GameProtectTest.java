/*
 * Robolectric tests that drive GameProtect and its helpers and check what reaches native by
 * capturing System.err, where native prints lines starting "gp: ". setUp loads the class, opens
 * the packet channel and drains it before swapping the stream, so each test sees only its own
 * packets and lines. tearDown puts the old stream back. Asynchronous results are awaited with
 * waitFor, and private members (the driver thread field and NativeBridge.dispatchCall) are reached
 * through reflection. Request tests run against LocalServer, whose handler sets each answer and
 * status.
 */
package com.bytedance.gameprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ss.sys.ces.out.StcSDKFactory;

import g.main.CallDispatcher;

import gsdk.main.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/** Native's side is libgp's stand-in; its lines on System.err show what it was told. */
@RunWith(RobolectricTestRunner.class)
public class GameProtectTest {
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final PrintStream oldErr = System.err;
    private GPPacketChannel channel;

    @Before
    public void setUp() throws Exception {
        Class.forName(GameProtect.class.getName()); // loads libgp
        channel = GPPacketChannel.open();
        while (channel.readPacket().length > 0) {
            // drops packets other tests left
        }
        // Capture starts only after draining, so lines printed during setup are not counted;
        // autoflush makes each printed line visible to err.toString at once.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setErr(oldErr);
    }

    private void waitFor(String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts with the whole capture
        // as the message, so a failure shows what native did print.
        for (int i = 0; i < 100 && !err.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(err.toString(), err.toString().contains(text));
    }

    @Test
    public void initStartsSdkNativeAndObserver() throws Exception {
        // The SDK instance and observer count are taken first, to prove that init replaces the one
        // and adds exactly one observer.
        StcSDKFactory before = StcSDKFactory.getInstance();
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        UserConfig config = new UserConfig();
        config.appContext = RuntimeEnvironment.getApplication();
        config.appId = "1234";
        config.region = "sg";
        ApplicationInfo info = config.appContext.getApplicationInfo();
        // The debuggable flag is what shows as debug=1 in native's options line.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        GameProtect.init(config);
        // init does its work on the thread kept in mDriverThread; joining it for up to 5 s and
        // idling the main looper lets that work and any tasks it posted finish before the asserts.
        Field driver = GameProtect.class.getDeclaredField("mDriverThread");
        driver.setAccessible(true);
        ((Thread) driver.get(null)).join(5000);
        ShadowLooper.idleMainLooper();

        assertNotSame(before, StcSDKFactory.getInstance());
        // The exact text pins the order: one options line with the library and data dirs and the
        // appId as magic, then init, and nothing else.
        assertEquals("gp: options " + info.nativeLibraryDir + " " + info.dataDir
                + " magic=1234 debug=1 ota=0 ts=0\ngp: init\n", err.toString());
        assertEquals(observers + 1, lifecycle.getObserverCount());
    }

    @Test
    public void infoReachesSdkNativeAndDispatcher() {
        StcSDKFactory.getSDK(RuntimeEnvironment.getApplication(), 1, "sg"); // as init does
        // An empty key is dropped: no param line goes to native, and getParam("") stays null.
        GameProtect.setDeviceInfo("", "skipped");
        GameProtect.setDeviceInfo("imei", "42");
        GameProtect.setUserInfo(7, "player");
        Map<String, Object> extra = new HashMap<>();
        extra.put("level", 3);
        GameProtect.addExtraInfo(extra);
        GameProtect.setPriority(GameProtect.PRIORITY_HIGHEST);

        StcSDKFactory sdk = StcSDKFactory.getInstance();
        assertNull(sdk.getParam(""));
        assertEquals("42", sdk.getParam("imei"));
        assertEquals(extra, sdk.getCustomInfo());
        // Only three native lines: addExtraInfo only reaches the SDK's custom info, setUserInfo
        // goes out with ts=-1 and an empty version, and PRIORITY_HIGHEST is option 1=5.
        assertEquals("gp: param imei=42\ngp: user info 7=player ts=-1 version=\ngp: option 1=5\n",
                err.toString());
        // CallDispatcher answers native's queries from the cached info: device info by key, and
        // user info as an array whose last element is the newest; an unknown id gives null.
        assertEquals("42", CallDispatcher.dispatch(CallDispatcher.GET_DEVICE_INFO, 0, new Object[]{"imei"}));
        String[] users = (String[]) CallDispatcher.dispatch(CallDispatcher.GET_USER_INFO, 0, new Object[0]);
        assertEquals("player", users[users.length - 1]);
        assertNull(CallDispatcher.dispatch(99, 0, new Object[0]));
    }

    @Test
    public void isEmulatorAnswersOnce() throws Exception {
        // Hardware "ranchu" makes the emulator check answer true.
        ShadowBuild.setHardware("ranchu");
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        GameProtect.isEmulator(answers::add, 300); // the check's answer wins; the timeout's is dropped
        // Sleeping well past the 300 ms timeout proves that the callback fires only once.
        Thread.sleep(1000);
        assertEquals(List.of(true), answers);
    }

    @Test
    public void channelCarriesPacketsAndEcho() {
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf};
        // A binary write returns 0, and the next text read gives the text the test pairs with
        // these bytes.
        assertEquals(0, channel.writePacket(bytes));
        assertEquals("-_-_", new String(channel.readPacketText()));
        // The text write queues a packet that readPacket later returns as the original bytes.
        assertEquals(0, channel.writePacketText("-_-_".getBytes()));
        // The echo is queued after that packet, so reads come out in queue order: the bytes, then
        // "echo 5", then an empty array.
        channel.testEchoRequest(5);
        assertEquals(new String(bytes), new String(channel.readPacket()));
        assertEquals("echo 5", new String(channel.readPacket()));
        assertEquals(0, channel.readPacket().length);
    }

    @Test
    public void textPacketsRefuseEmptyAndNull() {
        // An empty text payload is refused with -1, null throws NullPointerException, and neither
        // queues anything, so the read is empty.
        assertEquals(-1, channel.writePacketText(new byte[0]));
        assertThrows(NullPointerException.class, () -> channel.writePacketText(null));
        assertEquals(0, channel.readPacketText().length);
    }

    @Test
    public void lifecycleReportsForegroundThenBackground() {
        // Setting up the initializer provider starts ProcessLifecycleOwner before the observer
        // registers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppLifecycleListener.registerObserver();
        // Starting and then stopping one activity moves the process to foreground and then to
        // background; ProcessLifecycleOwner delays its stop event, hence the looper is idled for a
        // full second.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String out = err.toString();
        int foreground = out.indexOf("gp: foreground 1");
        // Foreground 1 must be present and must come before foreground 0.
        assertTrue(out, foreground >= 0 && foreground < out.indexOf("gp: foreground 0"));
    }

    @Test
    public void nativeRequestsSyncAndAsync() throws Exception {
        // Invoking the private dispatchCall acts as native would when it calls into Java.
        Method dispatchCall = NativeBridge.class.getDeclaredMethod("dispatchCall", int.class, long.class, Object[].class);
        dispatchCall.setAccessible(true);
        // The handler echoes method, path with query, and body back as the response.
        try (LocalServer server = new LocalServer(e -> e.answer = e.method + " " + e.path + " " + e.body)) {
            // Callback id -1 takes the synchronous path: the body comes back as bytes, with the
            // map as the query string and the header sent along.
            Object body = dispatchCall.invoke(null, CallDispatcher.SEND_REQUEST, -1L,
                    new Object[]{server.url("/get"), Map.of("a", 1), Map.of("X-Id", "7")});
            assertEquals("GET /get?a=1 ", new String((byte[]) body));
            assertEquals("7", server.requests.take().headers.get("x-id"));
            // A real callback id takes the asynchronous path: dispatch returns 0 at once, and the
            // result reaches native later as a complete line with code, length and content.
            assertEquals(0, dispatchCall.invoke(null, CallDispatcher.SEND_REQUEST_WITH_BODY, 9L,
                    new Object[]{server.url("/post"), "hi".getBytes(), null, null}));
            waitFor("gp: request 9 complete: code=200 length=13 content=POST /post hi\n");
        }
    }

    @Test
    public void requestFailuresAnswerException() throws Exception {
        // HashMap allows a null value, which Map.of would refuse.
        Map<String, Object> nullValue = new HashMap<>();
        nullValue.put("a", null);
        try (LocalServer server = new LocalServer(e -> e.status = 500)) {
            // On the synchronous path both a 500 status and a parameter map holding a null value
            // give the text "Exception occurred".
            assertEquals("Exception occurred", RequestHelper.sendRequest(-1, server.url("/"), null, null));
            assertEquals("Exception occurred", RequestHelper.sendRequest(-1, server.url("/"), nullValue, null));
        }
    }

    @Test
    public void asyncFailureAndErrorBodyGoToNative() throws Exception {
        // Asynchronous path: an error status still completes with its code and body rather than
        // failing.
        try (LocalServer server = new LocalServer(e -> {
            e.status = 404;
            e.answer = "gone";
        })) {
            RequestHelper.sendRequest(3, server.url("/"), null, null);
            waitFor("gp: request 3 complete: code=404 length=4 content=gone\n");
        }
        // A refused connection gives a failed line; its message varies, so only the prefix is
        // checked.
        RequestHelper.sendRequest(4, "http://127.0.0.1:1/", null, null); // nothing listens there
        waitFor("gp: request 4 failed: ");
    }
}
