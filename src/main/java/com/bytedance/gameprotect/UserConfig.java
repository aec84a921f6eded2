package com.bytedance.gameprotect;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * The game's settings for GameProtect.init.
 */
@Keep
public class UserConfig {
    /**
     * The application's context, handed to the SDK's start.
     */
    public Context appContext;
    /** A decimal number. */
    public String appId;
    public String region;
}
