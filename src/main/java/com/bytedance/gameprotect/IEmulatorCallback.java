package com.bytedance.gameprotect;

import androidx.annotation.Keep;

/**
 * Receives the answer of GameProtect.isEmulator.
 */
@Keep
public interface IEmulatorCallback {
    /**
     * The only answer of a check. It carries no reason for the result.
     */
    void onResult(boolean isEmulator);
}
