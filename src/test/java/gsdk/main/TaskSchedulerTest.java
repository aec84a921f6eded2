/*
 * Tests TaskScheduler and AdjustableThreadPool. Tasks should run on the expected threads for each
 * pool type. A delayed serial task should run. A slow main-thread task and a rejected task should
 * each be reported. A pool should grow under load and shrink when quiet. Since tasks run on other
 * threads, the tests wait with latches or by polling. Reports are read from the Timber log that
 * NetDependencyTest.plantLog records.
 */
package gsdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    @Before
    public void setUp() {
        NetDependencyTest.plantLog();
    }

    /**
     * Polls up to 250 times at 20 ms each, then asserts. On failure, the whole log is shown as the
     * message.
     */
    private static void awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 250 && NetDependencyTest.LOG.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(20);
        }
        assertTrue(NetDependencyTest.LOG.toString(), NetDependencyTest.LOG.stream().anyMatch(line -> line.contains(text)));
    }

    @Test
    public void runsTasksOnEveryPoolType() throws Exception {
        Map<Integer, String> ranOn = new ConcurrentHashMap<>();
        // The count is six: one task for each type from 0 to 4, plus the delayed serial task.
        CountDownLatch pools = new CountDownLatch(6);
        for (int type = 0; type <= 4; type++) {
            int poolType = type;
            TaskScheduler.execute(type, () -> {
                ranOn.put(poolType, Thread.currentThread().getName());
                pools.countDown();
            });
        }
        TaskScheduler.schedule(TaskScheduler.TYPE_SERIAL, () -> {
            ranOn.put(5, Thread.currentThread().getName());
            pools.countDown();
        }, 100);
        // Types 3 and 4 are expected on the main thread, where Robolectric runs tasks only when
        // the looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(pools.await(5, TimeUnit.SECONDS));
        assertEquals(Looper.getMainLooper().getThread().getName(), ranOn.get(3));
        assertEquals(ranOn.get(3), ranOn.get(4));
        assertTrue(ranOn.get(0).startsWith("GDEFAULT-"));
        assertTrue(ranOn.get(1).startsWith("GBACKGROUND-"));
        assertTrue(ranOn.get(2).startsWith("GSERIAL-"));
        assertTrue(ranOn.get(5).startsWith("GSERIAL-"));
    }

    @Test
    public void reportsSlowMainThreadTasks() throws Exception {
        // The task takes 60 ms of SystemClock time, which the expected report logs with type 0.
        TaskScheduler.execute(TaskScheduler.TYPE_MAIN, () -> SystemClock.sleep(60));
        ShadowLooper.idleMainLooper();
        awaitLog("monitor gsdk_scheduler_error {\"type\":0,\"module\":\"scheduler\",\"message\":\"");
    }

    @Test
    public void rejectedTaskRunsElsewhereAndIsReported() throws Exception {
        // A pool of its own from create, separate from the one TaskScheduler.execute uses for this
        // type.
        AdjustableThreadPool serial = AdjustableThreadPool.create(TaskScheduler.TYPE_SERIAL);
        CountDownLatch release = new CountDownLatch(1);
        // 257 tasks that block until release are meant to fill the pool, so the next execute is
        // rejected. The test expects that task to still run and a type 1 report to be logged.
        for (int i = 0; i < 257; i++) {
            serial.execute(() -> awaitQuietly(release));
        }
        CountDownLatch rejected = new CountDownLatch(1);
        serial.execute(rejected::countDown);
        assertTrue(rejected.await(5, TimeUnit.SECONDS));
        awaitLog("\"type\":1,\"module\":\"scheduler\"");
        // Lets the blocked tasks finish so their threads do not stay parked after the test.
        release.countDown();
    }

    @Test
    public void growsUnderLoadAndShrinksWhenQuiet() throws Exception {
        AdjustableThreadPool pool = AdjustableThreadPool.create(TaskScheduler.TYPE_DEFAULT);
        // Forty 5 ms tasks at once are the load that is expected to raise the core size above 2.
        for (int i = 0; i < 40; i++) {
            pool.execute(() -> sleepQuietly(5));
        }
        for (int i = 0; i < 250 && pool.getCompletedTaskCount() < 40; i++) {
            Thread.sleep(20);
        }
        int grown = pool.getCorePoolSize();
        assertTrue(grown > 2);

        // The simulated clock jumps 6 seconds, so the pool sees a quiet period. Then grown + 1
        // single tasks run one after another.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        for (int i = 0; i <= grown; i++) {
            CountDownLatch done = new CountDownLatch(1);
            pool.execute(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        // Polls up to about 2 seconds because the size may change after the last task has
        // finished. The expected drop is exactly one thread.
        for (int i = 0; i < 100 && pool.getCorePoolSize() == grown; i++) {
            Thread.sleep(20);
        }
        assertEquals(grown - 1, pool.getCorePoolSize());
    }

    /**
     * Swallows the interruption so the helper fits a Runnable, which cannot throw
     * InterruptedException.
     */
    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
