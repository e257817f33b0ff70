/*
 * Declares the three execution operations: a deprecated call returning a bare result list, a call
 * wrapping results in a response object, and a batch call over several contexts.
 */
package io.oblevik.runtime.rest.execution.api;

import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionResponseDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResponseDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResult;

import java.util.List;

public interface ExecutionController {

    List<ExecutionResult> execute(ExecutionData executionData);

    ExecutionResponseDto invoke(ExecutionData executionData);

    BatchExecutionResponseDto batchInvoke(BatchExecutionData executionData);
}
