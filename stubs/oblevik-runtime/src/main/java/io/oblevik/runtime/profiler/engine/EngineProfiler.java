// Stand-in for the engine's profilers of parameters and functions: evaluations (invoke) and definition loads (load).
package io.oblevik.runtime.profiler.engine;

import io.oblevik.runtime.profiler.ProfilerStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EngineProfiler {
    PARAMETER, FUNCTION;

    private final Map<String, ProfilerStat> invokeStats = new ConcurrentHashMap<>();
    private final Map<String, ProfilerStat> loadStats = new ConcurrentHashMap<>();

    public void invoked(String code, long nanos) {
        invokeStats.computeIfAbsent(code, ProfilerStat::new).add(nanos);
    }

    public void loaded(String code, long nanos) {
        loadStats.computeIfAbsent(code, ProfilerStat::new).add(nanos);
    }

    public List<ProfilerStat> getInvokeStats() {
        return new ArrayList<>(invokeStats.values());
    }

    public List<ProfilerStat> getLoadStats() {
        return new ArrayList<>(loadStats.values());
    }
}
