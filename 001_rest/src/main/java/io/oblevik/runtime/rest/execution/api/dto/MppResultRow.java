package io.oblevik.runtime.rest.execution.api.dto;

import java.util.List;

import lombok.Data;

/**
 * One row of a parameter or domain attribute value, as the deprecated execute returns it.
 */
@Data
public class MppResultRow {

    private List<MppResultField> fields;
}
