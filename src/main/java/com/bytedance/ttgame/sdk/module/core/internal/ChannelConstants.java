package com.bytedance.ttgame.sdk.module.core.internal;

/**
 * The base URL ends in a slash, so relative paths resolve under it.
 */
public final class ChannelConstants {
    /** The channel host's base URL. */
    public static final String BSDK_SERVER_URL = "https://ichannel.app-sdk.example/";

    private ChannelConstants() {
    }
}
