package g.main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * GPM's CPU figures from Linux. Many hosts lack the cpufreq file or some /proc/cpuinfo fields:
 * those figures are then 0 or "".
 */
public class CpuInfo {
    /**
     * @return cpu0's highest frequency in MHz (the file gives kHz)
     */
    public static int getFrequency() {
        // An absent file gives no lines, and so a frequency of 0.
        List<String> lines = read("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            // For example, 2016000 kHz gives 2016 MHz. Text that is not a number also gives 0.
            return lines.isEmpty() ? 0 : Integer.parseInt(lines.get(0).trim()) / 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getCoreCount() {
        // Counts the processors available to the JVM, which may be fewer than the device has.
        return Runtime.getRuntime().availableProcessors();
    }

    /** "model name" on x86, "Processor" on older Arm kernels. */
    public static String getModel() {
        String model = field("model name");
        // Tries "Processor" only when "model name" is absent or empty.
        return model.isEmpty() ? field("Processor") : model;
    }

    public static String getHardware() {
        return field("Hardware");
    }

    /** The value of the first /proc/cpuinfo line with this name, or "". */
    private static String field(String name) {
        // The file is read again on every call. Nothing is cached.
        for (String line : read("/proc/cpuinfo")) {
            int colon = line.indexOf(':');
            // colon > 0 skips lines without a name. Names are trimmed because cpuinfo pads them
            // with tabs.
            if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    /** The file's lines, or none when it can't be read. */
    static List<String> read(String path) {
        List<String> lines = new ArrayList<>();
        // A missing file throws FileNotFoundException, an IOException, so it yields an empty list.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            // missing on this host
        }
        // If reading fails partway, the lines read so far are returned.
        return lines;
    }
}
