/*
 * Outward form of a batch result, built by from, which maps each internal entry to a nested Result
 * holding the context id, the executed element and its resolved value.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class BatchExecutionResponseDto {

    /**
     * OpenAPI example of a whole response body, attached to the resultValue field.
     */
    public static final String RESULT_VALUE_EXAMPLE = """
            {
            "results": [
            {
            "id": "ctx-1",
            "element": {
            "code": "CODE",
            "type": "PARAMETER"
            },
            "resultValue": [
            {
            "fields": [
            {
            "key": "key",
            "value": "some value"
            }
            ]
            }
            ]
            }
            ]
            }
            """;

    private List<Result> results;

    /**
     * Keeps the order of the internal results; the stream's toList gives an unmodifiable list, and
     * an empty result yields an empty results list.
     */
    public static BatchExecutionResponseDto from(BatchExecutionResult executionResult) {
        return new BatchExecutionResponseDto(executionResult.getResults().stream()
                .map(result -> new Result(result.getId(), result.getElement(), result.getResultValue()))
                .toList());
    }

    @Getter
    @AllArgsConstructor
    public static class Result {

        private String id;

        @Size(min = 1)
        private ExecutionElementIdentifier element;

        @Schema(example = RESULT_VALUE_EXAMPLE)
        private Object resultValue;
    }
}
