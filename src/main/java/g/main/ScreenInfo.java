package g.main;

import android.util.DisplayMetrics;

/**
 * GPM's screen figures from the application's display metrics, in pixels.
 */
public class ScreenInfo {
    public static int getWidth() {
        return metrics().widthPixels;
    }

    /**
     * @return "WxH"
     */
    public static String getSize() {
        DisplayMetrics metrics = metrics();
        // For example "1080x2400".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Read afresh on each call rather than cached, so both figures come from the current metrics.
     */
    private static DisplayMetrics metrics() {
        return DeviceInfo.application().getResources().getDisplayMetrics();
    }
}
