package com.bytedance.ttgame.framework.module.util;

/**
 * The build flavor. This build is the overseas one.
 */
public final class FlavorUtilKt {
    /**
     * Fixed at build time. Code that branches on isCnFlavor always takes the overseas path here.
     */
    private static final boolean CN_FLAVOR = false;

    private FlavorUtilKt() {
    }

    public static boolean isCnFlavor() {
        return CN_FLAVOR;
    }
}
