package g.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * GPM's environment figures: the active network and the app's version.
 */
@SuppressWarnings("deprecation")
public class EnvInfo {
    /**
     * @return the active network's ConnectivityManager type, or -1 with no network or context
     */
    public static int getNetworkType(Context context) {
        NetworkInfo network = activeNetwork(context);
        // The value is a ConnectivityManager constant, such as 1 for TYPE_WIFI or 0 for
        // TYPE_MOBILE.
        return network == null ? -1 : network.getType();
    }

    /**
     * @return the active network's type name, such as "WIFI", or "" with no network or context
     */
    public static String getNetworkName(Context context) {
        NetworkInfo network = activeNetwork(context);
        // The name is the type's text, matching the number from getNetworkType.
        return network == null ? "" : network.getTypeName();
    }

    /**
     * @return the app's versionName, or "" when it has none
     */
    public static String getAppVersion() {
        Application app = DeviceInfo.application();
        try {
            String version = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure reads the same as having no version.
            return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context and an absent service both mean no network.
        if (context == null) {
            return null;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
