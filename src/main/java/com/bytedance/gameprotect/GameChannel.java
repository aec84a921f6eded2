/*
 * Backs GPPacketChannel with NativeHelper: every read passes the size fixed at construction, and
 * every write returns NativeHelper's status unchanged.
 */
package com.bytedance.gameprotect;

import androidx.annotation.NonNull;

import g.main.NativeHelper;

/**
 * The packet channel that native code carries.
 */
class GameChannel extends GPPacketChannel {
    private final int maxPacketSize;

    GameChannel(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    @NonNull
    @Override
    public byte[] readPacket() {
        return NativeHelper.readPacket(maxPacketSize);
    }

    @Override
    public int writePacket(@NonNull byte[] payload) {
        return NativeHelper.writePacket(payload);
    }
}
