// Stand-in for the engine's JDBC statistic: a ProfilerStat named by the SQL text.
package io.oblevik.runtime.profiler.jdbc;

import io.oblevik.runtime.profiler.ProfilerStat;

public class QueryStat extends ProfilerStat {

    public QueryStat(String sql) {
        super(sql);
    }

    public String getSql() {
        return getName();
    }
}
