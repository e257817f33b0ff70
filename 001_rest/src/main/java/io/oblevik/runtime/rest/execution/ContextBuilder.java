/*
 * Builds an OblevikContext from a request's context properties, recursing so that a complex value
 * becomes a nested context and a list of complex values becomes a list of contexts. The
 * ExecutionData overload only pulls out the property list. The list overload is also called
 * directly for each batch context.
 */
package io.oblevik.runtime.rest.execution;

import io.oblevik.runtime.core.OblevikContext;
import io.oblevik.runtime.rest.execution.api.dto.ContextProperty;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class ContextBuilder {
    OblevikContext create(ExecutionData executionData) {
        return create(getProperties(executionData));
    }

    OblevikContext create(List<ContextProperty> properties) {
        OblevikContext ctx = new OblevikContext(new Object[0]);
        // For each property only the first non-null of value, values, complexValue and
        // complexValues is stored, and a property with all four null sets nothing. Example: a
        // property with value "x" and values [a] stores only "x".
        for (ContextProperty property : properties) {
            if (property.getValue() != null) {
                ctx.set(property.getKey(), property.getValue());
            } else if (property.getValues() != null) {
                ctx.set(property.getKey(), property.getValues());
            } else if (property.getComplexValue() != null) {
                ctx.set(property.getKey(), create(property.getComplexValue()));
            } else if (property.getComplexValues() != null) {
                ctx.set(property.getKey(), createCollection(property.getComplexValues()));
            }
        }

        return ctx;
    }

    /**
     * Each inner property list becomes its own context through the recursive create, and output
     * order follows input order.
     */
    private List<OblevikContext> createCollection(List<List<ContextProperty>> properties) {
        return properties.stream()
                .map(this::create)
                .collect(Collectors.toList());
    }

    private List<ContextProperty> getProperties(ExecutionData executionData) {
        // A request without ctx gets an empty property list, which yields a context with no
        // properties set.
        return executionData.getCtx() == null
                ? Collections.emptyList()
                : executionData.getCtx().getProperties();
    }
}
