/*
 * Stand-in for the outside network stack's dependency interface: what the stack asks of the SDK
 * (hosts, preferences, logging and app settings). gsdk.main.NetDependency implements it.
 */
package gsdk.wrapper_net;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface NetDepend {
    Context getApplication();

    boolean isLogEnabled();

    boolean isCronetEnabled();

    void sendLog2(Context context, String eventName, String logId, JSONObject eventInfo);

    void uploadConfig(JSONObject jsonObject, boolean success);

    void monitorApiLog(Context context, JSONObject log);

    String requestGet(int timeoutMs, String url) throws Exception;

    int getErrorCode(Throwable throwable, String[] details);

    void monitorLog(String eventName, JSONObject eventInfo);

    String getStringPref(Context context, String key, String defaultValue);

    int getIntPref(Context context, String key, int defaultValue);

    void savePrefs(Context context, Map<String, ?> params);

    String[] getDnsHosts();

    String getDomainSuffix();

    String getIbPrefix();

    String getDefaultHost();

    Map<String, String> getHostAliasMap();

    String getRootDomain();

    void onTtnetReady();

    ArrayList<String> getBackupIps();

    int getAppId();

    Map<String, String> getHostServices();
}
