// Stand-in for the engine's domain attribute: a literal value, or a parameter evaluated for the context.
package io.oblevik.runtime.model;

import io.oblevik.runtime.core.OblevikContext;
import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.engine.core.output.MultiValue;
import io.oblevik.runtime.engine.core.output.ParamValue;
import io.oblevik.runtime.exception.OblevikRuntimeException;
import io.oblevik.runtime.profiler.engine.AttributeEngineProfiler;

import java.util.List;

public class DomainAttribute {

    private final OblevikEngine engine;
    private final String profile;
    private final String path;
    private final String code;
    private final String value;
    private final String parameterCode;

    public DomainAttribute(OblevikEngine engine, String profile, String path, String code, String value, String parameterCode) {
        this.engine = engine;
        this.profile = profile;
        this.path = path;
        this.code = code;
        this.value = value;
        this.parameterCode = parameterCode;
    }

    public ParamValue getValue(OblevikContext ctx) {
        long start = System.nanoTime();
        try {
            if (parameterCode == null) {
                return new ParamValue(List.of(new MultiValue(List.of(), new Object[]{value})));
            }
            ParamValue paramValue = engine.get(parameterCode, ctx);
            if (paramValue == null) {
                throw new OblevikRuntimeException("attribute " + code + " names an unknown parameter: " + parameterCode);
            }
            return paramValue;
        } finally {
            if (engine.isProfiling()) {
                AttributeEngineProfiler.DOMAIN.invoked(profile, path, code, System.nanoTime() - start);
            }
        }
    }
}
