/*
 * Declares the execution entry points: execute and invoke evaluate a list of elements against one
 * context, and batchInvoke evaluates the same elements against each of several contexts.
 */
package io.oblevik.runtime.rest.execution;

import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionResult;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResult;

import java.util.List;

public interface ExecutionService {
    @Deprecated
    List<ExecutionResult> execute(ExecutionData executionData);

    List<ExecutionResult> invoke(ExecutionData executionData);

    BatchExecutionResult batchInvoke(BatchExecutionData batchExecutionData);
}
