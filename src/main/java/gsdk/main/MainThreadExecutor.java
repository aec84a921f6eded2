/*
 * Runs tasks on the Android main thread, either posted at once or deferred until the main message
 * queue goes idle, depending on the type chosen at creation. Every task is wrapped so its run time
 * is measured, and a run over 50 ms is reported with the task's text and type. For idle tasks
 * below API 23, the main queue is taken directly on the main thread. On any other thread it is
 * fetched once by reflection and cached.
 */
package gsdk.main;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import timber.log.Timber;

class MainThreadExecutor implements Executor {
    private static final long SLOW_TASK_THRESHOLD_MS = 50;
    private final Handler mainHandler;
    private final int type;
    /**
     * Filled lazily by double-checked locking, and volatile so other threads see the finished
     * reference. It stays null if reflection fails, and the next call tries again.
     */
    private volatile MessageQueue cachedQueue = null;
    private final ErrorReporter reporter = new ErrorReporter();

    public MainThreadExecutor(int type) {
        this.type = type;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(Runnable command) {
        // Any other type does nothing here; create only builds instances for the two main types.
        if (type == TaskScheduler.TYPE_MAIN) {
            mainHandler.post(new TimedRunnable(command, this.type));
        } else if (type == TaskScheduler.TYPE_MAIN_IDLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, Looper.getQueue reaches the main looper's queue from any thread.
                mainHandler.getLooper().getQueue().addIdleHandler(new IdleHandlerTask(command, this.type));
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Looper.myQueue().addIdleHandler(new IdleHandlerTask(command, this.type));
                } else {
                    if (cachedQueue == null) {
                        synchronized (MainThreadExecutor.class) {
                            if (cachedQueue == null) {
                                cachedQueue = getMainQueue();
                            }
                        }
                    }
                    if (cachedQueue != null) {
                        cachedQueue.addIdleHandler(new IdleHandlerTask(command, this.type));
                    }
                }
            }
        }
    }

    // Before API 23 the main looper's queue is only reachable through reflection from other threads.
    private MessageQueue getMainQueue() {
        MessageQueue mainQueue = null;
        try {
            Field field = Looper.class.getDeclaredField("mQueue");
            field.setAccessible(true);
            mainQueue = (MessageQueue) field.get(mainHandler.getLooper());
        } catch (Throwable e) {
            Timber.tag(SchedulerConstants.TAG).e("reflect get main queue failed, ", e.getMessage());
        }
        return mainQueue;
    }

    static Executor create(int type) {
        if (TaskScheduler.TYPE_MAIN != type && TaskScheduler.TYPE_MAIN_IDLE != type) {
            throw new UnsupportedOperationException("can not create MainExecutor for type " + type);
        }
        return new MainThreadExecutor(type);
    }


    static class IdleHandlerTask implements MessageQueue.IdleHandler {

        private final TimedRunnable timedTask;

        public IdleHandlerTask(Runnable task, int type) {
            this.timedTask = new TimedRunnable(task, type);
        }

        @Override
        public boolean queueIdle() {
            if (null != timedTask) {
                timedTask.run();
            }
            // Returning false removes the handler after one run, so each task runs once, at the
            // first idle moment.
            return false;
        }
    }

    static class TimedRunnable implements Runnable {

        private final Runnable task;
        private final int type;

        public TimedRunnable(Runnable task, int type) {
            this.task = task;
            this.type = type;
        }

        @Override
        public void run() {
            long before = SystemClock.uptimeMillis();
            if (task != null) {
                task.run();
                long cost = SystemClock.uptimeMillis() - before;
                if (cost > SLOW_TASK_THRESHOLD_MS) {
                    // Goes through the scheduler's shared reporter. A task that throws skips the
                    // timing and the report, because the exception leaves run first.
                    TaskScheduler.reporter.report(ErrorReporter.TYPE_SLOW_TASK, task.toString(), type);
                }
            }
        }
    }
}
