/*
 * Reports the whole process moving to the foreground or background to native code: ON_START passes
 * 1 and ON_STOP passes 0 to NativeBridge.setForeground.
 */
package com.bytedance.gameprotect;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import g.main.ThreadHelper;

public class AppLifecycleListener implements LifecycleObserver {
    public static void registerObserver() {
        // Lifecycle observers must be added on the main thread. Each call adds another observer,
        // so repeated calls repeat every notification.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle()
                        .addObserver(new AppLifecycleListener());
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        NativeBridge.setForeground(1);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        NativeBridge.setForeground(0);
    }
}
