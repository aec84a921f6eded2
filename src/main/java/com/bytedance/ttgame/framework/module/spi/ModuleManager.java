package com.bytedance.ttgame.framework.module.spi;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's service registry: one instance per service type, made from the implementation that
 * META-INF/services registers for it.
 */
public final class ModuleManager {
    public static final ModuleManager INSTANCE = new ModuleManager();

    /**
     * Holds one instance per service type, shared by every caller.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ModuleManager() {
    }

    /**
     * @return the service, or null when none is registered for the type
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // computeIfAbsent stores no null result, so a type with no implementation is looked up
        // again on every call.
        return (T) services.computeIfAbsent(type, key -> {
            // Uses the interface's own class loader, so implementations must be visible to it.
            Iterator<?> found = ServiceLoader.load(key, key.getClassLoader()).iterator();
            return found.hasNext() ? found.next() : null;
        });
    }
}
