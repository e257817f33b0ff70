package io.oblevik.runtime.rest.execution.api.dto;

import lombok.Data;

/**
 * A named or unnamed field; value keeps the type the engine gives, values holds an array field.
 */
@Data
public class InvocationResultField {

    private String field;

    private Object value;

    private String[] values;
}
