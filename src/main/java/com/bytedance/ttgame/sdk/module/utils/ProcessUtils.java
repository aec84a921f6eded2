/*
 * Tells whether the calling process is the app's main one by finding its own pid among the running
 * processes and comparing that entry's name.
 */
package com.bytedance.ttgame.sdk.module.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * @return whether this process is the app's main one, whose name is the package name
     */
    public static boolean isInMainProcess(Context context) {
        // A null context answers false.
        if (context == null) {
            return false;
        }
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        // No service, no process list or no entry with this pid also answers false rather than
        // assuming the main process.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    // A process named "com.game:push" differs from the package "com.game", so only
                    // the default process matches.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
