// Stand-in for the engine's JDBC profiler: process-wide statistics of the statements run through DataSourceProxy.
package io.oblevik.runtime.profiler.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JdbcProfiler {

    private static final JdbcProfiler SINGLETON = new JdbcProfiler();

    private final Map<String, QueryStat> stats = new ConcurrentHashMap<>();
    private int eventsCount;

    private JdbcProfiler() {
    }

    public static JdbcProfiler getSingleton() {
        return SINGLETON;
    }

    public void record(String sql, long nanos) {
        stats.computeIfAbsent(sql, QueryStat::new).add(nanos);
        synchronized (this) {
            eventsCount++;
        }
    }

    public List<QueryStat> getQueryStats() {
        return new ArrayList<>(stats.values());
    }

    public synchronized int getEventsCount() {
        return eventsCount;
    }
}
