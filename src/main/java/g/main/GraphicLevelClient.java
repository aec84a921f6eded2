package g.main;

import com.bytedance.frameworks.gpm.GPMMonitor;

import gpm.main.MonitorConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the graphic-level service how much graphics this device can take.
 */
public class GraphicLevelClient {
    /**
     * Applies to connecting and to each read separately, so a whole request can take longer than
     * 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Posts the params as JSON to the config's graphic-level URL and hands the answer's "level" to
     * the config's listener. A network call on the caller's thread: keep it off the main thread.
     *
     * @throws Exception when the service can't be reached or answers no level
     */
    public static void request(Map<String, Object> param) throws Exception {
        // The URL and listener are taken from the config at call time.
        MonitorConfig config = GPMMonitor.getConfig();
        JSONObject body = new JSONObject();
        // An empty map sends {}. org.json drops a key whose value is null, so it is not sent.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            // Values JSON has no type for, such as the region, go as their text.
            body.put(entry.getKey(), entry.getValue());
        }

        HttpURLConnection connection =
                (HttpURLConnection) new URL(config.getGraphicLevelUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Writing a body turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream finishes the body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Error statuses throw here, so an error page never reaches the JSON parse.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    answer.write(buffer, 0, n);
                }
            }
            // A missing or non-numeric "level" throws JSONException, and the listener is not
            // called.
            int level = new JSONObject(answer.toString("UTF-8")).getInt("level");
            // The listener runs on the caller's thread.
            config.getGraphicLevelListener().onGraphicLevel(level);
        } finally {
            // Disconnects whether the request succeeds or fails.
            connection.disconnect();
        }
    }
}
