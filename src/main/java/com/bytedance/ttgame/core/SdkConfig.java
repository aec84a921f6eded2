package com.bytedance.ttgame.core;

/**
 * The game's SDK settings, handed to SdkCoreData at start.
 */
public class SdkConfig {
    /** The app id, a decimal number. */
    public String appId;
    /** The region the game runs in, such as I18nUtils.REGION_AMERICA. */
    public String region;
}
