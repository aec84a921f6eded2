package g.main;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

/**
 * GPM's device figures from Build and the secure settings.
 */
public class DeviceInfo {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        // Read through the application's resolver on every call.
        return Settings.Secure.getString(application().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The process's Application, for the figures that get no Context. ActivityThread is hidden
     * from the SDK, so it is reached by reflection.
     */
    static Application application() {
        try {
            // currentApplication is a static method, hence the null receiver.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked exception, so every figure that needs the
            // application throws instead of returning a default.
            throw new IllegalStateException("no application", e);
        }
    }
}
