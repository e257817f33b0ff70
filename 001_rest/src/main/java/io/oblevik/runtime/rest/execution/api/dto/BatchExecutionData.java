/*
 * Request body for the batch endpoint. It carries the same elements and arguments as a single
 * request, but replaces the one optional context with a required, non-empty list of identified
 * contexts. Nested contexts, elements and the version configuration are validated in cascade.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * JSON fields with no matching property are dropped instead of failing deserialization.
 */
@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchExecutionData {

    /**
     * Used only as an OpenAPI example, showing that boolean, number and string arguments may
     * appear in one list.
     */
    private static final String ARGUMENT_EXAMPLE = """
            [true, 3.1, "argument"]
            """;

    /**
     * Example of two contexts that differ in jobNumber but share employee.name, each told apart by
     * its id.
     */
    private static final String CONTEXT_LIST = """
            [
            { "id": "ctx-1", "properties": [ {"key": "jobNumber", "value":"100"}, {"key": "employee.name", "value":"Joe"} ] },
            { "id": "ctx-2", "properties": [ {"key": "jobNumber", "value":"101"}, {"key": "employee.name", "value":"Joe"} ] }
            ]
            """;

    /**
     * Effective version configuration
     */
    @Nullable
    @Valid
    private EffectiveVersionConfigurationDto effectiveVersionConfiguration;

    /**
     * List of context properties, to which execution will be done
     */
    @NotNull
    @Valid
    @Size(min = 1)
    @Schema(description = "Collection of id and context properties", example = CONTEXT_LIST)
    private List<BatchExecutionContext> ctxList;
    /**
     * Execution elements - parameters/domain objects/functions codes
     */
    @NotNull
    @Valid
    @Size(min = 1)
    private List<ExecutionElementIdentifier> elements;

    /**
     * Arguments for function
     */
    @Nullable
    @Schema(description = "Collection of arguments for function (if requires them). Only types supported by Oblevik.",
            example = ARGUMENT_EXAMPLE)
    private List<Object> arguments;

}
