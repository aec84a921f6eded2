package g.main;

import android.app.ActivityManager;
import android.content.Context;

import com.bytedance.frameworks.gpm.GPMMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPM's memory figures from /proc/meminfo and ActivityManager.
 */
public class SystemInfo {
    /**
     * @return MemTotal in MB, or 0 when /proc/meminfo has none
     */
    public static int getTotalMemory() {
        for (String line : CpuInfo.read("/proc/meminfo")) {
            // Only the first MemTotal line counts. Every non-digit is stripped, so "MemTotal:
            // 16318480 kB" gives 16318480, and dividing by 1024 gives 15936 MB.
            if (line.startsWith("MemTotal:")) {
                // "MemTotal:  16318480 kB"
                return (int) (Long.parseLong(line.replaceAll("\\D", "")) / 1024);
            }
        }
        return 0;
    }

    /**
     * @return the app's memory figures as JSON text (bytes, and the heap classes in MB); {} without
     * a context
     */
    public static String getSystemProperty(Context context) {
        JSONObject json = new JSONObject();
        if (context != null) {
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the object passed in and returns nothing.
            manager.getMemoryInfo(info);
            try {
                json.put("avail_mem", info.availMem)
                        .put("total_mem", info.totalMem)
                        .put("threshold", info.threshold)
                        .put("low_memory", info.lowMemory)
                        .put("memory_class", manager.getMemoryClass())
                        .put("large_memory_class", manager.getLargeMemoryClass());
            } catch (JSONException e) {
                // only finite numbers are put
            }
        }
        return json.toString();
    }

    /**
     * Logs the memory figures when a scene of a test run ends.
     */
    public static void onTestSceneEnd() {
        // The property JSON follows the MemTotal figure, as in "total memory 15936 MB, {...}".
        GPMMonitor.logInfo("total memory " + getTotalMemory() + " MB, "
                + GPMMonitor.getSystemProperty());
    }
}
