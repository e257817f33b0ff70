package io.oblevik.runtime.rest.execution.api.dto;

import lombok.Data;

/**
 * A named or unnamed field with its value as a string, or values for an array field.
 */
@Data
public class MppResultField {

    private String field;

    private String value;

    private String[] values;
}
