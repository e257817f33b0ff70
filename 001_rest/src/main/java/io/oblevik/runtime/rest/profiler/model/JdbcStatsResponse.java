/*
 * Pairs the JDBC query statistics list with the profiler's event count, both fixed at construction
 * and read through getters.
 */
package io.oblevik.runtime.rest.profiler.model;

import io.oblevik.runtime.profiler.jdbc.QueryStat;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class JdbcStatsResponse {

    private final List<QueryStat> stats;
    private final int eventsCount;

}
