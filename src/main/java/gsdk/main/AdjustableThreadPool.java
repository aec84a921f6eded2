/*
 * Runs background work on fixed-size pools whose thread count can be raised and lowered while
 * tasks run. A factory method builds a default, a background or a serial pool. The first two
 * resize only when the CPU count gives them a cap above two threads; the serial one keeps a single
 * thread. Before each task starts, the worker thread checks queue length and load. After enough
 * overloaded or idle starts, it moves the core and maximum sizes together by one thread, never
 * above the cap or below the starting size. Rejected tasks are handed to the platform AsyncTask
 * pool and reported. A single-thread scheduled pool only keeps time and forwards each due task to
 * an owner pool, which does the work.
 */
package gsdk.main;

import android.content.ComponentCallbacks2;
import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.ttgame.main.internal.init.SdkCoreData;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * The superclass always gets the core size as its maximum too, so no extra threads are added when
 * the queue fills. The thread count changes only through growPool and shrinkPool.
 */
class AdjustableThreadPool extends ThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * One shared handler serves every pool built here and the scheduled pools, and it holds no
     * per-pool state.
     */
    private static final RejectedExecutionHandler REJECT_HANDLER = new RejectedTaskHandler();
    /**
     * Minimum time since the last growth, or since construction, before an idle start may count
     * towards shrinking.
     */
    private static final long KEEP_ALIVE_MS = 5 * 1000L;

    /**
     * Upper bound for the core size when growing; the superclass maximum is instead kept equal to
     * the current core size.
     */
    private final int maxSize;
    /**
     * False when the requested core and maximum match, as for the serial pool, which makes
     * beforeExecute return at once.
     */
    private final boolean dynamic;
    /**
     * Overloaded and idle task starts seen since the last resize attempt; both are reset together
     * after either kind of attempt.
     */
    private final AtomicInteger growCounter = new AtomicInteger(0);
    private final AtomicInteger shrinkCounter = new AtomicInteger(0);
    private final ErrorReporter reporter = new ErrorReporter();
    /**
     * Lets only one thread change the sizes at a time. A thread that finds the flag set skips its
     * resize instead of waiting.
     */
    private final AtomicBoolean resizing = new AtomicBoolean(false);
    /**
     * Uptime in milliseconds of the last growth, set at construction too; volatile because any
     * worker thread reads and writes it.
     */
    private volatile long lastResizeTime = SystemClock.uptimeMillis();
    /**
     * Scheduler type given to create; it is sent with rejection reports.
     */
    private final int poolType;
    /**
     * Starting core size, below which shrinking never goes.
     */
    private final int baseCoreSize;

    private AdjustableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                 BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
                                 RejectedExecutionHandler handler, int type) {
        super(corePoolSize, corePoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.poolType = type;
        this.baseCoreSize = corePoolSize;
        this.maxSize = maximumPoolSize;
        dynamic = corePoolSize != maximumPoolSize;
        // Lets idle core threads end after the keep-alive time, so a pool with no work can drop to
        // zero threads.
        allowCoreThreadTimeOut(true);
    }

    /**
     * Throws for the two main-thread types, which MainThreadExecutor.create accepts instead, and
     * returns null for any unknown type.
     */
    static AdjustableThreadPool create(int type) {
        switch (type) {
            case TaskScheduler.TYPE_DEFAULT:
                // The cap grows with the CPU count, for example 4 * 2 + 1 = 9 threads on four
                // CPUs. The queue holds at most 256 waiting tasks before rejection.
                return new AdjustableThreadPool(2,
                        Math.max(2, CPU_COUNT * 2 + 1),
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(256),
                        new NamedThreadFactory(SchedulerConstants.POOL_DEFAULT, type),
                        REJECT_HANDLER,
                        type);
            case TaskScheduler.TYPE_BACKGROUND:
                // The cap equals the CPU count but is at least 2, so on one or two CPUs core and
                // cap are both 2 and the pool never resizes. Its threads run at background
                // priority.
                return new AdjustableThreadPool(2,
                        Math.max(2, CPU_COUNT),
                        15,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(256),
                        new NamedThreadFactory(SchedulerConstants.POOL_BACKGROUND, type),
                        REJECT_HANDLER,
                        type);
            case TaskScheduler.TYPE_SERIAL:
                // A core and cap of 1 give one worker, so tasks run one at a time in queue order.
                return new AdjustableThreadPool(1,
                        1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(256),
                        new NamedThreadFactory(SchedulerConstants.POOL_SERIAL, type),
                        REJECT_HANDLER,
                        type);
            case TaskScheduler.TYPE_MAIN:
            case TaskScheduler.TYPE_MAIN_IDLE:
                throw new UnsupportedOperationException("can not create ThreadPoolExecutor for type " + type);
            default:
                return null;
        }
    }


    /**
     * Grows the core size under heavy load and shrinks it back when the pool is mostly idle.
     */
    @Override
    protected void beforeExecute(final Thread t, final Runnable r) {
        if (!dynamic) {
            return;
        }
        try {
            // The load factor counts queued plus running tasks per live thread. Example with core
            // and pool size 2: 6 queued and 2 active give 6 > 4 and (6 + 2) / 2 = 4 > 3, so this
            // start counts as overloaded.
            boolean isOverload = getQueue().size() > getCorePoolSize() * 2
                    && getLoadFactor() > 3f;
            // Growth also needs a reported memory level below RUNNING_CRITICAL. The counter resets
            // only after a resize attempt, so growth happens once more than corePoolSize overloaded
            // task starts have accumulated.
            if (isOverload && SdkCoreData.getInstance().getMemoryLevel()
                    < ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                if (growCounter.incrementAndGet() > getCorePoolSize()) {
                    growPool();
                    growCounter.set(0);
                    shrinkCounter.set(0);
                }
            } else if (getCorePoolSize() > baseCoreSize
                    && SystemClock.uptimeMillis() - lastResizeTime > KEEP_ALIVE_MS
                    && getLoadFactor() < 1f) {
                // Reached when the start is not overloaded or memory is low. An idle start is
                // counted only if the core is above the base, more than five seconds have passed
                // since the last growth, and queued plus active tasks are fewer than threads.
                if (shrinkCounter.incrementAndGet() > getCorePoolSize()) {
                    shrinkPool();
                    growCounter.set(0);
                    shrinkCounter.set(0);
                }
            }
        } catch (Throwable e) {
            // Failures in the sizing check are only logged, so the task still runs and the worker
            // thread survives.
            Timber.tag(SchedulerConstants.TAG).e(e.getMessage());
        }
    }

    ErrorReporter getReporter() {
        return reporter;
    }

    private float getLoadFactor() {
        // Called from beforeExecute, the live thread count includes the calling worker, so it is
        // at least one there.
        return (getQueue().size() + getActiveCount()) / (float) getPoolSize();
    }


    private void growPool() {
        int coreSize = getCorePoolSize();
        // The first read is a cheap early exit. If another thread holds the flag, this growth is
        // skipped, not retried, and the caller still resets the counters.
        if (coreSize < maxSize
                && resizing.compareAndSet(false, true)) {
            // Another resize may have run since the first read, so the core size is read again
            // under the flag, and kept below the cap.
            coreSize = Math.min(getCorePoolSize(), maxSize - 1);
            lastResizeTime = SystemClock.uptimeMillis();
            // The maximum is raised before the core, so the core never exceeds the maximum between
            // the two calls.
            setMaximumPoolSize(coreSize + 1);
            // Raising the core starts new threads at once for tasks already queued.
            setCorePoolSize(coreSize + 1);
            resizing.set(false);
        }
    }

    private void shrinkPool() {
        int coreSize = getCorePoolSize();
        if (coreSize > baseCoreSize
                && resizing.compareAndSet(false, true)) {
            // Read again under the flag, as in growPool, and kept above the base.
            coreSize = Math.max(getCorePoolSize(), baseCoreSize + 1);
            // The core is lowered first because setMaximumPoolSize throws when given a value below
            // the current core. Example: with base 2 and core 3, the core becomes 2, then the
            // maximum 2; surplus threads end once they are idle.
            setCorePoolSize(coreSize - 1);
            setMaximumPoolSize(coreSize - 1);
            resizing.set(false);
        }
    }

    /**
     * Handles tasks a pool cannot take, either because its 256-slot queue is full and no thread
     * may be added, or because it is shut down.
     */
    static class RejectedTaskHandler implements RejectedExecutionHandler {

        private RejectedTaskHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            Timber.tag(SchedulerConstants.TAG).e("Task " + r.toString()
                    + " rejected from " + executor.toString());
            // The rejected task still runs, on the platform AsyncTask pool, instead of being
            // dropped.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(r);

            // The scheduled pools share this handler but have no reporter of their own.
            if (executor instanceof AdjustableThreadPool) {
                AdjustableThreadPool pool = (AdjustableThreadPool) executor;
                // The report carries the whole queue rendered as text and the type of the
                // rejecting pool.
                pool.getReporter().report(ErrorReporter.TYPE_REJECTED_TASK, executor.getQueue().toString(), pool.poolType);
            }
        }
    }

    /**
     * Names threads with G, the pool name and a per-factory counter, such as GDEFAULT-0 and
     * GDEFAULT-1. Background-type pools get low-priority threads.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(0);
        private final String prefix;
        private final int type;

        NamedThreadFactory(String name, int type) {
            prefix = "G" + name + "-";
            this.type = type;
        }

        @Override
        public Thread newThread(Runnable r) {
            String threadName = prefix + counter.getAndIncrement();
            Thread thread;
            if (type == TaskScheduler.TYPE_BACKGROUND) {
                thread = new LowPriorityThread(r, threadName);
            } else {
                thread = new DefaultPriorityThread(r, threadName);
            }

            // New threads inherit daemon status from the thread that creates them, so it is
            // cleared here.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }

    static class DefaultPriorityThread extends Thread {
        public DefaultPriorityThread(@Nullable Runnable target, @NonNull String name) {
            super(target, name);
        }

        @Override
        public void run() {
            // Process.setThreadPriority without a thread id changes the calling thread, so the
            // priority is set at the start of run, on the new thread itself.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            super.run();
        }
    }

    static class LowPriorityThread extends Thread {
        public LowPriorityThread(@Nullable Runnable target, @NonNull String name) {
            super(target, name);
        }

        @Override
        public void run() {
            // Same pattern as DefaultPriorityThread, with background priority so these threads
            // yield CPU to foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }  //  end LowPriorityThread

    /**
     * Single-thread scheduler that only waits out delays. decorateTask wraps every task so that,
     * once due, its work runs on the owner pool instead of here.
     */
    static class ScheduledPool extends ScheduledThreadPoolExecutor {
        private final ThreadPoolExecutor owner;

        private ScheduledPool(int corePoolSize, ThreadFactory factory, RejectedExecutionHandler handler,
                              ThreadPoolExecutor owner) {
            super(corePoolSize, factory, handler);
            this.owner = owner;
        }

        static ScheduledPool create(ThreadPoolExecutor owner) {
            // One thread is enough because no task body runs on it; its threads are named
            // GSCHEDULED-n and run at default priority.
            return new ScheduledPool(1,
                    new NamedThreadFactory(SchedulerConstants.POOL_SCHEDULED, TaskScheduler.TYPE_DEFAULT),
                    REJECT_HANDLER, owner);
        }

        @Override
        protected <V> RunnableScheduledFuture<V> decorateTask(Callable<V> callable,
                                                              RunnableScheduledFuture<V> task) {
            return new ExecutorBoundFuture<>(task, owner);
        }

        @Override
        protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable,
                                                              RunnableScheduledFuture<V> task) {
            return new ExecutorBoundFuture<>(task, owner);
        }
    } // end class ScheduledPool

    /**
     * Wraps a scheduled task so that, when its delay ends, the scheduler thread submits the real
     * work to the owner pool. Status, cancellation and results all come from the wrapped task.
     */
    static class ExecutorBoundFuture<V> implements RunnableScheduledFuture<V> {
        private final RunnableScheduledFuture<V> delegate;
        /**
         * Held weakly so pending scheduled tasks do not keep the owner pool reachable; once the
         * pool is collected, due tasks are skipped.
         */
        private final WeakReference<ExecutorService> ownerPool;

        public ExecutorBoundFuture(RunnableScheduledFuture<V> delegate, ExecutorService ownerPool) {
            this.delegate = delegate;
            this.ownerPool = new WeakReference<>(ownerPool);
        }

        @Override
        public boolean isPeriodic() {
            return delegate.isPeriodic();
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return delegate.getDelay(unit);
        }

        @Override
        public int compareTo(@NonNull Delayed another) {
            // Ordering in the scheduler's delay queue is left to the wrapped task.
            return delegate.compareTo(another);
        }

        @Override
        public void run() {
            // Returns at once on the scheduler thread. The delegate runs later on a pool thread,
            // where the owner pool's own rejection handling applies if that pool is full.
            ExecutorService pool = ownerPool.get();
            if (pool != null) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        delegate.run();
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return delegate.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return delegate.isCancelled();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public V get() throws ExecutionException, InterruptedException {
            return delegate.get();
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
            return delegate.get(timeout, unit);
        }
    } // end class ExecutorBoundFuture
} // end class AdjustableThreadPool
