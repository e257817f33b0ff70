// Stand-in for the engine's domain attribute profiler: evaluations (invoke) and attribute loads (load).
package io.oblevik.runtime.profiler.engine;

import io.oblevik.runtime.profiler.attribute.AttributeStat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum AttributeEngineProfiler {
    DOMAIN;

    private final Map<List<String>, AttributeStat> invokeStats = new ConcurrentHashMap<>();
    private final Map<List<String>, AttributeStat> loadStats = new ConcurrentHashMap<>();

    public void invoked(String profile, String path, String attribute, long nanos) {
        stat(invokeStats, profile, path, attribute).add(nanos);
    }

    public void loaded(String profile, String path, String attribute, long nanos) {
        stat(loadStats, profile, path, attribute).add(nanos);
    }

    public List<AttributeStat> getInvokeStats() {
        return new ArrayList<>(invokeStats.values());
    }

    public List<AttributeStat> getLoadStats() {
        return new ArrayList<>(loadStats.values());
    }

    private static AttributeStat stat(Map<List<String>, AttributeStat> stats, String profile, String path, String attribute) {
        return stats.computeIfAbsent(Arrays.asList(profile, path, attribute), k -> new AttributeStat(profile, path, attribute));
    }
}
