/*
 * Holds one scene tag at a time, volatile so other threads read the latest; each addSceneTag
 * replaces the previous tag and logs it.
 */
package com.bytedance.ttgame.module.crash;

import com.bytedance.ttgame.module.crash.api.ICrashService;

import timber.log.Timber;

/**
 * Keeps the current scene tag for crash reports.
 */
public class CrashService implements ICrashService {
    private volatile String sceneTag = "";

    @Override
    public void addSceneTag(String tag) {
        sceneTag = tag;
        Timber.tag("crash").i("scene tag: %s", tag);
    }

    public String getSceneTag() {
        return sceneTag;
    }
}
