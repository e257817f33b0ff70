/*
 * Context of a single request: a required list of properties, each validated in cascade.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ExecutionContext {

    @NotNull
    @Valid
    private List<ContextProperty> properties;

}
