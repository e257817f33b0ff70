/*
 * Declares four read-only profiler queries (JDBC, parameter, function and domain attribute), each
 * returning a response object that bundles the collected statistics for that profiler.
 */
package io.oblevik.runtime.rest.profiler;

import io.oblevik.runtime.rest.profiler.model.DomainAttributeStatsResponse;
import io.oblevik.runtime.rest.profiler.model.FunctionStatsResponse;
import io.oblevik.runtime.rest.profiler.model.JdbcStatsResponse;
import io.oblevik.runtime.rest.profiler.model.ParameterStatsResponse;

public interface ProfilerController {

    JdbcStatsResponse getJdbcProfilerStats();

    ParameterStatsResponse getParameterProfiler();

    FunctionStatsResponse getFunctionProfiler();

    DomainAttributeStatsResponse getDomainAttributeProfiler();

}
