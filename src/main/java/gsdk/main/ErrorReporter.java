/*
 * Sends scheduler error events, such as slow or rejected tasks, to two monitoring services. Each
 * report builds a JSON object with the type, module, message and pool type and posts it under one
 * event name from a background executor, so the caller never waits. Any failure is only logged.
 */
package gsdk.main;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.monitor.MonitorManager;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.ttnet.org.chromium.base.task.AsyncTask;

import org.json.JSONObject;

import timber.log.Timber;

class ErrorReporter {
    private static final String MONITOR_EVENT_NAME = "gsdk_scheduler_error";
    static final int TYPE_SLOW_TASK = 0;
    static final int TYPE_REJECTED_TASK = 1;

    public ErrorReporter() {
    }

    void report(final int type, final String message, final int pool) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", type);
                    jsonObject.put("module", "scheduler");
                    jsonObject.put("message", message);
                    jsonObject.put("pool", pool);
                    // If the first service call throws, the second one is skipped.
                    ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorCommonLog(MONITOR_EVENT_NAME, jsonObject);
                    MonitorManager.INSTANCE.monitorCommonLog(MONITOR_EVENT_NAME, jsonObject);
                } catch (Throwable throwable) {
                    Timber.tag(SchedulerConstants.TAG).e("commit error, ", throwable.getMessage());
                }
            }
        });
    }
}
