/*
 * Stand-in for the outside security SDK's entry: made by getSDK, kept as the instance, and keeping
 * the params and custom info it is given.
 */
package com.ss.sys.ces.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StcSDKFactory {
    private static volatile StcSDKFactory instance;

    private final Map<String, String> params = new HashMap<>();
    private Map<String, Object> customInfo;

    public static StcSDKFactory getSDK(Context context, long appId, String region) {
        instance = new StcSDKFactory();
        return instance;
    }

    /** The instance the last getSDK made, or null before it. */
    public static StcSDKFactory getInstance() {
        return instance;
    }

    public synchronized void setParams(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setCustomInfo(Map<String, Object> info) {
        customInfo = info;
    }

    public synchronized String getParam(String key) {
        return params.get(key);
    }

    public synchronized Map<String, Object> getCustomInfo() {
        return customInfo;
    }
}
