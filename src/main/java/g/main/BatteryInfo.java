package g.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * GPM's battery figures from the sticky battery broadcast: -1 while Android has sent none.
 */
public class BatteryInfo {
    /**
     * @return the charge in percent
     */
    public static int getLevel() {
        Intent battery = battery();
        // A broadcast without a scale gives 0, which the next line turns into -1 instead of
        // dividing by zero.
        int scale = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        // Integer percent, truncated: level 45 of scale 50 gives 90, and 1 of 3 gives 33.
        return scale <= 0 ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
    }

    /**
     * @return the temperature in tenths of a degree Celsius
     */
    public static int getTemperature() {
        Intent battery = battery();
        // 315 means 31.5 °C.
        return battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }

    private static Intent battery() {
        // A null receiver registers nothing and only returns the last sticky broadcast, or null.
        return DeviceInfo.application()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
