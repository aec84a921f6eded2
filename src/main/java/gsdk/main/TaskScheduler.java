package gsdk.main;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's entry to its task pools. Each pool type is made on first use and kept.
 */
public class TaskScheduler {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BACKGROUND = 1;
    public static final int TYPE_SERIAL = 2;
    public static final int TYPE_MAIN = 3;
    public static final int TYPE_MAIN_IDLE = 4;

    /**
     * Package-visible and not final, so code in this package can replace it.
     */
    static ErrorReporter reporter = new ErrorReporter();

    private static final Map<Integer, Executor> POOLS = new ConcurrentHashMap<>();
    private static final Map<Integer, ScheduledExecutorService> SCHEDULERS = new ConcurrentHashMap<>();

    /**
     * @param type one of the TYPE_ constants: 0-2 are thread pools, 3 and 4 the main thread
     */
    public static Executor getExecutor(int type) {
        // One executor per type; 3 and 4 get a main-thread executor, every other number a thread
        // pool.
        return POOLS.computeIfAbsent(type, key -> key == TYPE_MAIN || key == TYPE_MAIN_IDLE
                ? MainThreadExecutor.create(key) : AdjustableThreadPool.create(key));
    }

    public static void execute(int type, Runnable task) {
        getExecutor(type).execute(task);
    }

    /**
     * Runs the task on a thread pool (types 0-2) once the delay has passed.
     */
    public static ScheduledFuture<?> schedule(int type, Runnable task, long delayMs) {
        // Meant for types 0-2: the scheduler is built on the type's pool, cast to
        // ThreadPoolExecutor, and kept per type.
        return SCHEDULERS.computeIfAbsent(type, key ->
                AdjustableThreadPool.ScheduledPool.create((ThreadPoolExecutor) getExecutor(key)))
                .schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
