// Stand-in for the rules engine: evaluates parameters, Groovy functions, flows and domain objects read from its tables.
package io.oblevik.runtime.core;

import groovy.lang.Binding;
import groovy.lang.GString;
import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;

import io.oblevik.runtime.core.datasource.database.OblevikDbDataSource;
import io.oblevik.runtime.core.domain.DomainCache;
import io.oblevik.runtime.engine.core.output.MultiValue;
import io.oblevik.runtime.engine.core.output.ParamValue;
import io.oblevik.runtime.engine.util.EngineUtil;
import io.oblevik.runtime.exception.OblevikRuntimeException;
import io.oblevik.runtime.flow.FlowResult;
import io.oblevik.runtime.flow.Variable;
import io.oblevik.runtime.flow.trace.ActionExecutedEvent;
import io.oblevik.runtime.flow.trace.EnterNodeEvent;
import io.oblevik.runtime.flow.trace.Event;
import io.oblevik.runtime.flow.trace.LeaveNodeEvent;
import io.oblevik.runtime.model.DomainObject;
import io.oblevik.runtime.profiler.engine.EngineProfiler;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.codehaus.groovy.runtime.InvokerHelper;

public class OblevikEngine {

    @Getter
    private final OblevikEngineFactory factory;
    private final OblevikDbDataSource db;
    final DomainCache domainCache;
    private final boolean profiling;
    /**
     * Effective date and region versions of the calling thread.
     */
    private final ThreadLocal<Setup> setup = ThreadLocal.withInitial(Setup::new);
    private final GroovyClassLoader groovyClassLoader = new GroovyClassLoader(getClass().getClassLoader());
    /**
     * Compiled scripts by body text; the body itself is read on every call.
     */
    private final Map<String, Class<?>> scripts = new ConcurrentHashMap<>();

    OblevikEngine(OblevikEngineFactory factory, OblevikDbDataSource db, boolean profiling) {
        this.factory = factory;
        this.db = db;
        this.profiling = profiling;
        this.domainCache = new DomainCache(this, db);
    }

    public boolean isProfiling() {
        return profiling;
    }

    /**
     * The rows matching the context, in row order; null for an unknown parameter.
     */
    public ParamValue get(String code, OblevikContext ctx) {
        long start = System.nanoTime();
        Object[] definition = select(db.query("SELECT REGION, VERSION, ID, IN_LEVELS, OUT_LEVELS FROM OB_PARAMETER WHERE CODE = ?", code));
        List<Object[]> rows = definition == null ? List.of()
                : db.query("SELECT IN_CELLS, OUT_CELLS FROM OB_PARAMETER_ROW WHERE PARAMETER_ID = ? ORDER BY ROW_NO", definition[2]);
        if (profiling) {
            EngineProfiler.PARAMETER.loaded(code, System.nanoTime() - start);
        }
        if (definition == null) {
            return null;
        }
        start = System.nanoTime();
        String[] inLevels = cells((String) definition[3], ',');
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String level : cells((String) definition[4], ',')) {
            String[] nameAndType = cells(level, ':');
            names.add(nameAndType[0]);
            types.add(nameAndType.length > 1 ? nameAndType[1] : "string");
        }
        List<MultiValue> result = new ArrayList<>();
        for (Object[] row : rows) {
            if (matches(inLevels, cells((String) row[0], '|'), ctx)) {
                String[] outCells = cells((String) row[1], '|');
                Object[] values = new Object[names.isEmpty() ? outCells.length : names.size()];
                for (int i = 0; i < values.length && i < outCells.length; i++) {
                    values[i] = value(outCells[i], names.isEmpty() ? "string" : types.get(i));
                }
                result.add(new MultiValue(names, values));
            }
        }
        if (profiling) {
            EngineProfiler.PARAMETER.invoked(code, System.nanoTime() - start);
        }
        return new ParamValue(result);
    }

    private static boolean matches(String[] levels, String[] cells, OblevikContext ctx) {
        for (int i = 0; i < levels.length; i++) {
            String cell = i < cells.length ? cells[i] : "*";
            Object value = ctx.get(levels[i]);
            boolean match = "*".equals(cell) || (value instanceof Collection<?> list
                    ? list.stream().anyMatch(v -> cell.equals(String.valueOf(v)))
                    : value != null && cell.equals(value.toString()));
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /**
     * A cell written [a,b] is an array (a list of strings); otherwise typed by its output level.
     */
    private static Object value(String cell, String type) {
        if (cell.startsWith("[") && cell.endsWith("]")) {
            return Arrays.asList(cells(cell.substring(1, cell.length() - 1), ','));
        }
        if (cell.isEmpty() && !"string".equals(type)) {
            return null;
        }
        return switch (type) {
            case "number" -> new BigDecimal(cell);
            case "boolean" -> Boolean.valueOf(cell);
            default -> cell;
        };
    }

    private static String[] cells(String text, char separator) {
        return Arrays.stream(EngineUtil.split(text, separator)).map(String::trim).toArray(String[]::new);
    }

    /**
     * Runs the function's Groovy body with ctx, args and engine bound and returns its value.
     */
    public Object call(String code, OblevikContext ctx, Object... args) {
        long start = System.nanoTime();
        Object[] definition = select(db.query("SELECT REGION, VERSION, BODY FROM OB_FUNCTION WHERE CODE = ?", code));
        if (profiling) {
            EngineProfiler.FUNCTION.loaded(code, System.nanoTime() - start);
        }
        if (definition == null) {
            throw new OblevikRuntimeException("unknown function: " + code);
        }
        start = System.nanoTime();
        try {
            Binding binding = new Binding();
            binding.setVariable("ctx", ctx);
            binding.setVariable("args", args);
            binding.setVariable("engine", this);
            String body = definition[2] == null ? "null" : (String) definition[2];
            Script script = InvokerHelper.createScript(scripts.computeIfAbsent(body, groovyClassLoader::parseClass), binding);
            Object result = script.run();
            return result instanceof GString ? result.toString() : result;
        } finally {
            if (profiling) {
                EngineProfiler.FUNCTION.invoked(code, System.nanoTime() - start);
            }
        }
    }

    /**
     * Runs the flow's nodes in order, keeping each result in the node's variable.
     */
    public FlowResult flow(String code, OblevikContext ctx, Object... args) {
        Object[] definition = select(db.query("SELECT REGION, VERSION, ID FROM OB_FLOW WHERE CODE = ?", code));
        if (definition == null) {
            throw new OblevikRuntimeException("unknown flow: " + code);
        }
        FlowResult flowResult = new FlowResult();
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Variable> variables = new LinkedHashMap<>();
        List<Event> events = flowResult.getTrace().getEvents();
        for (Object[] node : db.query("SELECT VARIABLE, ELEMENT_TYPE, ELEMENT_CODE FROM OB_FLOW_NODE WHERE FLOW_ID = ? ORDER BY ROW_NO", definition[2])) {
            String name = (String) node[0];
            String elementCode = (String) node[2];
            events.add(new EnterNodeEvent(name, new ArrayList<>(variables.values())));
            Object value = switch ((String) node[1]) {
                case "PARAMETER" -> get(elementCode, ctx);
                case "FUNCTION" -> call(elementCode, ctx, args);
                default -> throw new OblevikRuntimeException("flow " + code + " has a node of unknown type: " + node[1]);
            };
            if (value == null && "PARAMETER".equals(node[1])) {
                throw new OblevikRuntimeException("flow " + code + " names an unknown parameter: " + elementCode);
            }
            variables.put(name, new Variable(name, value));
            result.put(name, value);
            events.add(new ActionExecutedEvent(name, new ArrayList<>(variables.values()), value));
            events.add(new LeaveNodeEvent(name, new ArrayList<>(variables.values())));
        }
        flowResult.setResult(result);
        return flowResult;
    }

    public DomainObject getDomain(String profile, String path) {
        DomainObject domainObject = domainCache.getDomain(profile, path);
        if (domainObject == null) {
            throw new OblevikRuntimeException("no domain object at " + path + " in profile " + profile);
        }
        return domainObject;
    }

    /**
     * The definition without a region, else the one of its region's version in force.
     * Each row starts with REGION and VERSION.
     */
    private Object[] select(List<Object[]> definitions) {
        Map<String, String> versions = new HashMap<>();
        for (Object[] definition : definitions) {
            if (definition[0] == null) {
                return definition;
            }
            String version = versions.computeIfAbsent((String) definition[0], this::versionInForce);
            if (version != null && version.equals(definition[1])) {
                return definition;
            }
        }
        return null;
    }

    /**
     * The version set on this thread for the region's profile, else for the region, else the one
     * valid at the effective date.
     */
    private String versionInForce(String region) {
        Setup current = setup.get();
        List<Object[]> versions = db.query("SELECT PROFILE, VERSION, VALID_FROM FROM OB_REGION_VERSION WHERE REGION = ? ORDER BY VALID_FROM DESC", region);
        for (Object[] version : versions) {
            String set = current.versions.get(Arrays.asList(version[0], region));
            if (version[0] != null && set != null) {
                return set;
            }
        }
        String set = current.versions.get(Arrays.asList(null, region));
        if (set != null) {
            return set;
        }
        LocalDate date = current.date == null ? LocalDate.now() : new java.sql.Date(current.date.getTime()).toLocalDate();
        for (Object[] version : versions) {
            LocalDate validFrom = version[2] instanceof LocalDate local ? local : ((java.sql.Date) version[2]).toLocalDate();
            if (!validFrom.isAfter(date)) {
                return (String) version[1];
            }
        }
        return null;
    }

    public void setEffectiveDate(Date date) {
        setup.get().date = date;
    }

    public void setEffectiveVersion(String region, String version) {
        setup.get().versions.put(Arrays.asList(null, region), version);
    }

    public void setEffectiveVersion(String profile, String region, String version) {
        setup.get().versions.put(Arrays.asList(profile, region), version);
    }

    public void clearEffectiveSetup() {
        setup.remove();
    }

    private static final class Setup {
        private Date date;
        private final Map<List<String>, String> versions = new HashMap<>();
    }
}
