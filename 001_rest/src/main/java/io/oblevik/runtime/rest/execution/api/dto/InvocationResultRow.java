package io.oblevik.runtime.rest.execution.api.dto;

import java.util.List;

import lombok.Data;

/**
 * One row of a parameter or domain attribute value, as invoke returns it.
 */
@Data
public class InvocationResultRow {

    private List<InvocationResultField> fields;
}
