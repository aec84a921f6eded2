/*
 * Holds the application for the SDK and sets up the network stack once. init must run before
 * getApplication, which throws otherwise.
 */
package gsdk.main;

import android.app.Application;
import android.os.Build;

import com.bytedance.ttnet.TTNetInit;

import gsdk.wrapper_net.NetCompatConfig;
import gsdk.wrapper_net.NetSettings;

public class SdkBootstrap {
    private static Application application;

    /**
     * Must initialize the SdkBootstrap before using the gsdk.
     *
     * @param application: pass in the application
     */
    public static void init(Application application) {
        if (application == null) {
            throw new RuntimeException("parameters of application should not be null ");
        }
        SdkBootstrap.application = application;

        boolean ttnetInited = false;
        try {
            // Any error while asking for the current dependency counts as not set up, so setup
            // goes ahead.
            ttnetInited = TTNetInit.getTTNetDepend() != null;
        } catch (Throwable e) {
        }
        // Setup runs only when no network dependency is registered yet. A second init, or one
        // after another component has set one, only replaces the stored application.
        if (!ttnetInited) {
            TTNetInit.setTTNetDepend(new NetDependency());
            NetworkInitializer.init();
            TTNetInit.setEnv(TTNetInit.a.a);
            NetSettings.configure(application.getApplicationContext(), true);
            // Devices below Lollipop get the legacy compatibility mode; all others get the modern
            // one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NetCompatConfig.getInstance(application).setLegacyMode(true);
            } else {
                NetCompatConfig.getInstance(application).setModernMode(true);
            }
        }
    }

    public static Application getApplication() {
        checkInitialized();
        return application;
    }

    private static void checkInitialized() {
        if (application == null) {
            throw new RuntimeException("had you called init\uff08\uff09");
        }
    }
}
