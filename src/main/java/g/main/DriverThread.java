package g.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bytedance.gameprotect.AppLifecycleListener;
import com.bytedance.gameprotect.NativeBridge;
import com.bytedance.gameprotect.UserConfig;

/**
 * Starts native code off the caller's thread: options, init, then the lifecycle observer.
 */
public class DriverThread extends Thread {
    private final Context context;
    private final UserConfig config;

    public DriverThread(Context context, UserConfig config) {
        // The fixed name marks the thread in thread dumps.
        super("GameProtectDriver");
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        // On this thread, a failure such as a non-decimal app id ends only this thread, and native
        // code is never started.
        ApplicationInfo info = context.getApplicationInfo();
        boolean debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The app id is the magic; the ota and timestamp flags are never set.
        NativeBridge.setOptions(info.nativeLibraryDir, info.dataDir, Integer.parseInt(config.appId),
                debuggable, false, false);
        // Options must be set before the native init reads them.
        NativeBridge.initNative();
        // Registered only after init, so lifecycle events reach started native code.
        AppLifecycleListener.registerObserver();
    }
}
