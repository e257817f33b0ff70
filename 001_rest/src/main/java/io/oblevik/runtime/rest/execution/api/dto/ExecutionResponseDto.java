package io.oblevik.runtime.rest.execution.api.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Response body for invoke: the results in the order of the requested elements.
 */
@Getter
@AllArgsConstructor
public class ExecutionResponseDto {

    private List<ExecutionResult> results;
}
