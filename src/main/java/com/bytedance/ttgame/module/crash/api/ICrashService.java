package com.bytedance.ttgame.module.crash.api;

/**
 * CrashService implements this and keeps only the latest tag.
 */
public interface ICrashService {
    /**
     * Sets the scene that crash reports are tagged with ("" for none).
     */
    void addSceneTag(String tag);
}
