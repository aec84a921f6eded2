/*
 * Answers region questions from the config stored in SdkCoreData.
 */
package com.bytedance.ttgame.sdk.module.utils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.main.internal.init.SdkCoreData;

public final class I18nUtils {
    public static final String REGION_AMERICA = "America";

    private I18nUtils() {
    }

    /**
     * @return whether the game's SDK config names the America region
     */
    public static boolean isAmerica() {
        // False until a config is set; the match ignores case, so "america" also counts.
        SdkConfig config = SdkCoreData.getInstance().getSdkConfig();
        return config != null && REGION_AMERICA.equalsIgnoreCase(config.region);
    }
}
