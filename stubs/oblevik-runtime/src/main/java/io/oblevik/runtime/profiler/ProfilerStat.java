// Stand-in for the engine's profiler statistic: how often something ran and how long it took.
package io.oblevik.runtime.profiler;

import lombok.Getter;

/**
 * Plain synchronized fields, so both JSON (getters) and protostuff (fields) can write it.
 */
@Getter
public class ProfilerStat {

    private String name;
    private long count;
    private long totalNanos;
    private long maxNanos;

    public ProfilerStat(String name) {
        this.name = name;
    }

    public synchronized void add(long nanos) {
        count++;
        totalNanos += nanos;
        maxNanos = Math.max(maxNanos, nanos);
    }
}
