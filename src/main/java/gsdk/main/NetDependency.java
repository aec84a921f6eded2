/*
 * Supplies the network stack with what it needs from the host SDK: the application context,
 * logging and monitoring sinks, a preferences store, host and DNS lists, and the app id. Logging
 * and monitoring calls go to services looked up through ModuleManager on each call. All
 * preferences live in one private file named gsdk. Host lists depend on the build flavor and,
 * outside the CN flavor, on whether the region is America. Several hooks return fixed values.
 */
package gsdk.main;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.net.IRetrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.main.internal.net.TTHttpApi;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.utils.I18nUtils;

import gsdk.wrapper_net.NetDepend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetDependency implements NetDepend {
    @Override
    public Context getApplication() {
        return SdkBootstrap.getApplication();
    }

    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public boolean isCronetEnabled() {
        return true;
    }

    @Override
    public void sendLog2(Context context, String eventName, String logId, JSONObject eventInfo) {
        // A null event info is replaced by an empty JSON object before forwarding.
        if (eventInfo == null) {
            ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog(eventName, new JSONObject());
        } else {
            ModuleManager.INSTANCE.getService(IMainInternalService.class).sendLog(eventName, eventInfo);
        }
    }

    @Override
    public void uploadConfig(JSONObject jsonObject, boolean success) {
        // Passes the fetched config and its success flag on to the config manager's handler.
        NetConfigManager.getInstance().getConfigHandler().onConfigUpdate(jsonObject, success);
    }

    @Override
    public void monitorApiLog(Context context, JSONObject log) {
        // Each API log goes to both the internal service and the SDK monitor, under the event name
        // api_all.
        ModuleManager.INSTANCE.getService(IMainInternalService.class).monitorCommonLog("api_all", log);
        ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorCommonLog("api_all", log);
    }

    @Override
    public String requestGet(int timeoutMs, String url) throws Exception {
        // Each call builds a new client on the channel server base URL and issues a GET for the
        // given URL through TTHttpApi.
        IRetrofit retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(ChannelConstants.BSDK_SERVER_URL);
        return ModuleManager.INSTANCE.getService(TTHttpApi.class).get(retrofit,
                true,
                url,
                null, null,null
        );
    }

    @Override
    public int getErrorCode(Throwable throwable, String[] details) {
        return 0;
    }

    @Override
    public void monitorLog(String eventName, JSONObject eventInfo) {
        ModuleManager.INSTANCE.getService(IMainInternalService.class).monitorCommonLog(eventName, eventInfo);
    }

    @Override
    public String getStringPref(Context context, String key, String defaultValue) {
        // All three preference methods use the same private file, so values written by savePrefs
        // are read back here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("gsdk", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    @Override
    public int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("gsdk", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public void savePrefs(Context context, Map<String, ?> params) {
        // Only Integer, Long, Float, Boolean and String values are stored; other types are
        // skipped. Nothing is written when params is null, commit writes synchronously, and any
        // failure is ignored.
        try {
            SharedPreferences sp = context.getSharedPreferences("gsdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    Object v = entry.getValue();
                    if (v instanceof Integer) {
                        editor.putInt(entry.getKey(), (Integer) v);
                    } else if (v instanceof Long) {
                        editor.putLong(entry.getKey(), (Long) v);
                    } else if (v instanceof Float) {
                        editor.putFloat(entry.getKey(), (Float) v);
                    } else if (v instanceof Boolean) {
                        editor.putBoolean(entry.getKey(), (Boolean) v);
                    } else if (v instanceof String) {
                        editor.putString(entry.getKey(), (String) v);
                    }
                }
                editor.commit();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public String[] getDnsHosts() {
        if (FlavorUtilKt.isCnFlavor()) {
            return new String[]{"dm.news-feed.example", "dm-hl.news-feed.example", "dm-lq.news-feed.example", "dm.media-corp.example",};
        } else {
            // In America the maliva host comes first; in other non-CN regions it comes second.
            if (I18nUtils.isAmerica()) {
                return new String[]{"dm-maliva16.media-corp-intl.example", "dm16.media-corp-intl.example",};
            } else {
                return new String[]{"dm16.media-corp-intl.example", "dm-maliva16.media-corp-intl.example",};
            }
        }
    }

    @Override
    public String getDomainSuffix() {
        return ".app-sdk.example";
    }

    @Override
    public String getIbPrefix() {
        return "ib";
    }

    @Override
    public String getDefaultHost() {
        return null;
    }

    @Override
    public Map<String, String> getHostAliasMap() {
        // Maps each full service host to its short alias. A new map is built on each call, so
        // callers may change it freely.
        Map<String, String> map = new HashMap<>();
        map.put("ib.app-sdk.example", "ib");
        map.put("log.app-sdk.example", "log");
        map.put("security.app-sdk.example", "security");
        map.put("ichannel.app-sdk.example", "ichannel");
        map.put("isub.app-sdk.example", "isub");
        map.put("mon.app-sdk.example", "mon");
        return map;
    }

    @Override
    public String getRootDomain() {
        return "app-sdk.example";
    }

    @Override
    public void onTtnetReady() {

    }

    @Override
    public ArrayList<String> getBackupIps() {
        return null;
    }

    @Override
    public int getAppId() {
        // Parses the configured app id as an integer and returns -1 when no config is available. A
        // non-numeric id throws NumberFormatException.
        SdkConfig sdkConfig = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig();
        if (sdkConfig != null) {
            return Integer.parseInt(sdkConfig.appId);
        }
        return -1;
    }

    @Override
    public Map<String, String> getHostServices() {
        Map<String, String> map = new HashMap<>();
        // The httpdns entry is a host name in the CN flavor and an IP address elsewhere; the boe
        // suffix is the same in both.
        if (FlavorUtilKt.isCnFlavor()) {
            map.put("httpdns", "dig.dns-resolve.example");
            map.put("netlog", "crash.app-sdk.example");
            map.put("boe", ".boe-gateway.corp-internal.example");
        } else {
            map.put("httpdns", "203.0.113.10");
            map.put("netlog", "ttnet-sg.media-corp-intl.example");
            map.put("boe", ".boe-gateway.corp-internal.example");
        }
        return map;
    }
}
