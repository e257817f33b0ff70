/*
 * One context of a batch request: a non-blank id plus a required property list whose entries are
 * validated in cascade through @Valid.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BatchExecutionContext {

    @NotNull
    @NotBlank
    private String id;

    @NotNull
    @Valid
    private List<ContextProperty> properties;
}
