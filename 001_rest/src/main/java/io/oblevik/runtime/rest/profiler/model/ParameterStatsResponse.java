/*
 * Holds parameter invoke and load statistics as two final lists, set by the generated constructor
 * and read through getters.
 */
package io.oblevik.runtime.rest.profiler.model;

import io.oblevik.runtime.profiler.ProfilerStat;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ParameterStatsResponse {
    private final List<ProfilerStat> invokeStats;
    private final List<ProfilerStat> loadStats;
}
