/*
 * Request body shared by the execute and invoke endpoints. It holds at least one element to
 * resolve, plus an optional context, an optional version configuration and optional function
 * arguments. Unlike the batch request, the context may be left out entirely.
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
 * Unknown JSON fields are ignored rather than rejected.
 */
@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecutionData {

    /**
     * OpenAPI example showing arguments of mixed JSON types in one list.
     */
    private static final String ARGUMENT_EXAMPLE = """
            	[true, 3.1, "argument"]
            """;

    /**
     * Context properties
     */
    @Nullable
    @Valid
    private ExecutionContext ctx;

    /**
     * Effective version configuration
     */
    @Nullable
    @Valid
    private EffectiveVersionConfigurationDto effectiveVersionConfiguration;

    /**
     * Execution elements - parameters/domain objects/functions codes
     */
    @NotNull
    @Size(min = 1)
    @Valid
    private List<ExecutionElementIdentifier> elements;

    /**
     * Arguments for function
     */
    @Nullable
    @Schema(description = "Collection of arguments for function (if requires them). Only types supported by Oblevik.",
            example = ARGUMENT_EXAMPLE)
    private List<Object> arguments;
}
