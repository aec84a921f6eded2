/*
 * Reads the local settings text from the "gsdk" preferences of SdkBootstrap's application and
 * parses it as a JSON object.
 */
package com.bytedance.ttgame.main.internal.settings;

import android.content.Context;

import gsdk.main.SdkBootstrap;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Keeps the app's local settings as JSON text in the SDK's "gsdk" preferences.
 */
public class GsdkSettingsService implements IGsdkSettingsService {
    public static final String KEY_APP_LOCAL_SETTINGS = "app_local_settings";

    @Override
    public JSONObject getAPPLocalSettings() {
        String text = SdkBootstrap.getApplication()
                .getSharedPreferences("gsdk", Context.MODE_PRIVATE)
                .getString(KEY_APP_LOCAL_SETTINGS, "{}");
        // A missing key yields "{}", an empty object; text that is not a JSON object is logged and
        // also answered as an empty object, so callers never get null.
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Timber.tag("settings").w("local settings are not JSON: %s", text);
            return new JSONObject();
        }
    }
}
