/*
 * Accumulates batch outcomes, each tying a context id and element to a resolved value.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
public class BatchExecutionResult {

    private final List<Result> results = new ArrayList<>();

    /**
     * Synchronized so that concurrent adds cannot corrupt the shared ArrayList; entries keep the
     * order of the calls.
     */
    public synchronized void addResult(Result result) {
        results.add(result);
    }

    @Getter
    @AllArgsConstructor
    public static class Result {

        private String id;

        @Size(min = 1)
        private ExecutionElementIdentifier element;

        @Schema(example = "response example")
        private Object resultValue;
    }
}
