/*
 * Exposes HTTP GET endpoints under /profiler that read statistics from process-wide profilers and
 * wrap them in response objects. Each handler reads from a static source: the JDBC profiler
 * singleton, or an enum constant of the engine or attribute profilers. Because of this, the
 * controller holds no state and needs no injected dependencies. Responses can be rendered as JSON
 * or protobuf, as listed in produces.
 */
package io.oblevik.runtime.rest.profiler;

import io.oblevik.runtime.profiler.ProfilerStat;
import io.oblevik.runtime.profiler.attribute.AttributeStat;
import io.oblevik.runtime.profiler.engine.AttributeEngineProfiler;
import io.oblevik.runtime.profiler.engine.EngineProfiler;
import io.oblevik.runtime.profiler.jdbc.JdbcProfiler;
import io.oblevik.runtime.profiler.jdbc.QueryStat;
import io.oblevik.runtime.rest.MediaType;
import io.oblevik.runtime.rest.profiler.model.DomainAttributeStatsResponse;
import io.oblevik.runtime.rest.profiler.model.FunctionStatsResponse;
import io.oblevik.runtime.rest.profiler.model.JdbcStatsResponse;
import io.oblevik.runtime.rest.profiler.model.ParameterStatsResponse;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The produces list lets the client choose JSON or protobuf through its Accept header. With no
 * fields, the Lombok all-args constructor is in effect a no-arg constructor.
 */
@RestController
@RequestMapping(
        value = "/profiler",
        produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.MEDIA_TYPE_XPROTOBUF}
)
@Slf4j
@Tag(name = "Profiler", description = "Endpoint related to Oblevik profilers")
@AllArgsConstructor

public class ProfilerControllerSpringImpl implements ProfilerController {

    @GetMapping("/jdbc")
    @Override
    @Operation(summary = "Get JDBC stats", description = "Get all stats related to JDBC queries")
    public JdbcStatsResponse getJdbcProfilerStats() {
        // The singleton is fetched on each request instead of being kept in a field. The stats
        // list and the event count come from two separate calls on that one instance.
        JdbcProfiler profiler = JdbcProfiler.getSingleton();
        List<QueryStat> queryStats = profiler.getQueryStats();
        return new JdbcStatsResponse(queryStats, profiler.getEventsCount());
    }

    @GetMapping("/parameter")
    @Override
    @Operation(summary = "Get parameter stats", description = "Get all stats related to Oblevik parameters")
    public ParameterStatsResponse getParameterProfiler() {
        // Invoke and load statistics both come from the PARAMETER constant of the engine profiler.
        // The function endpoint reads the FUNCTION constant the same way.
        List<ProfilerStat> invokeStats = EngineProfiler.PARAMETER.getInvokeStats();
        List<ProfilerStat> loadStats = EngineProfiler.PARAMETER.getLoadStats();
        return new ParameterStatsResponse(invokeStats, loadStats);
    }

    @GetMapping("/function")
    @Override
    @Operation(summary = "Get function stats", description = "Get all stats related to oblevik functions")
    public FunctionStatsResponse getFunctionProfiler() {
        List<ProfilerStat> invokeStats = EngineProfiler.FUNCTION.getInvokeStats();
        List<ProfilerStat> loadStats = EngineProfiler.FUNCTION.getLoadStats();
        return new FunctionStatsResponse(invokeStats, loadStats);
    }

    @GetMapping("/domain/attr")
    @Override
    @Operation(summary = "Get domain attribute stats", description = "Get all stats related to Oblevik domain attributes")
    public DomainAttributeStatsResponse getDomainAttributeProfiler() {
        // Domain attributes use a separate attribute profiler whose entries are AttributeStat
        // rather than ProfilerStat, so they need their own response type.
        List<AttributeStat> invokeStats = AttributeEngineProfiler.DOMAIN.getInvokeStats();
        List<AttributeStat> loadStats = AttributeEngineProfiler.DOMAIN.getLoadStats();
        return new DomainAttributeStatsResponse(invokeStats, loadStats);
    }
}
