package gpm.main;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * GPM's process-wide settings: one executor per dispatcher type, made on first use and kept.
 */
public class GPMSettings {
    private static final GPMSettings INSTANCE = new GPMSettings();

    private final Map<Integer, Executor> dispatchers = new ConcurrentHashMap<>();

    public static GPMSettings getInstance() {
        return INSTANCE;
    }

    public Executor getDispatcher(int type) {
        // computeIfAbsent on a ConcurrentHashMap makes at most one executor per type even under
        // races; each runs its tasks one at a time.
        return dispatchers.computeIfAbsent(type, key -> Executors.newSingleThreadExecutor());
    }
}
