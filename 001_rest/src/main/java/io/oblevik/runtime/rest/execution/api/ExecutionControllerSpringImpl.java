/*
 * Exposes the execution operations as HTTP POST endpoints under /execution. Each endpoint logs the
 * request, hands it to ExecutionService, logs the outcome and returns it. Single-context requests
 * go to execute or invoke and come back either as a plain list or wrapped in ExecutionResponseDto.
 * Batch requests produce a BatchExecutionResult that is copied into a BatchExecutionResponseDto.
 * Request checking differs per endpoint: execute and batchInvoke rely on bean validation of the
 * body, while invoke calls the injected ExecutionDataValidator itself.
 */
package io.oblevik.runtime.rest.execution.api;

import io.oblevik.runtime.rest.MediaType;
import io.oblevik.runtime.rest.execution.ExecutionService;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionResponseDto;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionResult;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResponseDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResult;
import io.oblevik.runtime.rest.execution.api.validator.ExecutionDataValidator;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every mapping accepts and returns either JSON or protobuf. Spring picks the reader from the
 * request Content-Type and the writer from the Accept header, and rejects other media types for
 * the whole controller.
 */
@Slf4j
@RestController
@RequiredArgsConstructor
@RequestMapping(
        value = "/execution",
        consumes = {
                MediaType.APPLICATION_JSON_VALUE,
                MediaType.MEDIA_TYPE_XPROTOBUF
        },
        produces = {
                MediaType.APPLICATION_JSON_VALUE,
                MediaType.MEDIA_TYPE_XPROTOBUF
        }
)
@Tag(name = "Execution", description = "Endpoint related to parameter/function execution")
public class ExecutionControllerSpringImpl implements ExecutionController {

    // Injected through the constructor that Lombok generates for the final fields; all three
    // endpoints delegate to it.
    private final ExecutionService executionService;

    private final ExecutionDataValidator validator;

    /**
     * @param executionData data to set context for execution
     * @return resolved value ParamValue - parameter or domain field, Object - result of function
     */
    @Operation(summary = "Execute given parameters/functions/domain object for provided context",
            description = "Deprecated. use 'invoke()' endpoint instead. " +
                    "Returns resolved value from parameters/functions/domain for given context. Parameters and domain objects return ParamValue object, function may return any object, for example String or Integer.")
    @Deprecated
    @PostMapping("/execute")
    public List<ExecutionResult> execute(@Valid @RequestBody ExecutionData executionData) {
        log.debug("execute called {}", executionData);

        final List<ExecutionResult> result = executionService.execute(executionData);

        log.debug("execution ended, result: {}", result);

        return result;
    }

    @Operation(summary = "Execute given parameters/functions/domain object for provided context",
            description = "Returns resolved value from parameters/functions/domain for given context. Parameters and domain objects return ParamValue object, function may return any object, for example String or Integer.")
    @PostMapping("/invoke")
    public ExecutionResponseDto invoke(@RequestBody ExecutionData executionData) {
        log.debug("execute called {}", executionData);

        // Validation happens in code here rather than through @Valid, and it runs first, so the
        // service is reached only after validate returns normally.
        validator.validate(executionData);
        final List<ExecutionResult> result = executionService.invoke(executionData);

        log.debug("execution ended, result: {}", result);

        // The service's list is wrapped in a response object rather than returned as the bare list
        // that execute gives back.
        return new ExecutionResponseDto(result);
    }

    @Operation(summary = "Execute given parameters/functions/domain object for provided context list",
            description = "Returns resolved value from parameters/functions/domain\n" +
                    "for given context list. Parameters and domain objects return ParamValue object,\n" +
                    "function may return any object, for example String or Integer.")
    @PostMapping("/batch-invoke")
    public BatchExecutionResponseDto batchInvoke(@Valid @RequestBody BatchExecutionData executionData) {
        log.debug("execute called {}", executionData);

        final BatchExecutionResult result = executionService.batchInvoke(executionData);

        log.debug("batch execution ended, result: {}", result);

        // Converts the internal result into the response DTO, copying the id, element and value of
        // each entry in order.
        return BatchExecutionResponseDto.from(result);
    }
}
