/*
 * Answers an emulator check once through a callback, racing a background check against an optional
 * timeout that answers false.
 */
package g.main;

import android.os.Build;

import com.bytedance.gameprotect.IEmulatorCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class EmulatorDetector {
    /**
     * Checks Build's emulator signs on a background thread and answers the callback once. With a
     * timeout above 0, the answer is false if the check has not answered by then.
     */
    public static void detect(final IEmulatorCallback callback, final long timeout) {
        // Shared by the worker and the timeout thread so that only the first answer reaches the
        // callback.
        final AtomicBoolean answered = new AtomicBoolean();
        final Thread worker = new Thread(() -> answer(callback, answered, isEmulator()), "EmulatorDetector");
        worker.start();
        // With a timeout of 0 or less no timeout thread starts, and the answer waits for the check
        // alone.
        if (timeout > 0) {
            new Thread(() -> {
                try {
                    // join returns when the worker ends or timeout ms pass, and an interrupt is
                    // swallowed; either way false is offered, but is dropped if the worker already
                    // answered. With 1000, a check done at 5 ms wins, one still running at 1000 ms
                    // loses.
                    worker.join(timeout);
                } catch (InterruptedException ignore) {
                }
                answer(callback, answered, false);
            }, "EmulatorDetectorTimeout").start();
        }
    }

    private static void answer(IEmulatorCallback callback, AtomicBoolean answered, boolean result) {
        // compareAndSet flips false to true exactly once, so a second answer is silently ignored.
        if (answered.compareAndSet(false, true)) {
            callback.onResult(result);
        }
    }

    private static boolean isEmulator() {
        // Any single sign is enough, except BRAND and DEVICE, which must both start with
        // "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
