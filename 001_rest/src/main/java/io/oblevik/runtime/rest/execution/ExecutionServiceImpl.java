/*
 * Evaluates requested elements (functions, parameters and domain attributes, plus flows on the
 * invoke paths) through the OblevikEngine and turns ParamValue results into row and field DTOs.
 * execute and invoke each set the effective version, build one context and one argument array,
 * evaluate every element in request order and then clear the version. batchInvoke repeats that
 * once per batch context on a thread pool and gathers everything into one BatchExecutionResult.
 * The execute path builds MppResultRow through getResultRows, and the invoke paths build
 * InvocationResultRow through convertResultRows. The two differ in per-element arguments, flow
 * support, unknown-type handling and how a scalar field's value is read.
 */
package io.oblevik.runtime.rest.execution;

import io.oblevik.runtime.core.OblevikContext;
import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.engine.core.output.MultiValue;
import io.oblevik.runtime.engine.core.output.ParamValue;
import io.oblevik.runtime.engine.core.type.ValueHolder;
import io.oblevik.runtime.engine.util.MultiValueUtil;
import io.oblevik.runtime.flow.FlowResult;
import io.oblevik.runtime.flow.Variable;
import io.oblevik.runtime.flow.trace.ActionExecutedEvent;
import io.oblevik.runtime.flow.trace.EnterNodeEvent;
import io.oblevik.runtime.flow.trace.Event;
import io.oblevik.runtime.flow.trace.LeaveNodeEvent;
import io.oblevik.runtime.model.DomainAttribute;
import io.oblevik.runtime.model.DomainObject;
import io.oblevik.runtime.model.ElementType;
import io.oblevik.runtime.rest.configuration.OblevikThreadPoolProperties;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionContext;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.BatchExecutionResult;
import io.oblevik.runtime.rest.execution.api.dto.EffectiveVersionConfigurationDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionElementIdentifier;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResult;
import io.oblevik.runtime.rest.execution.api.dto.InvocationResultField;
import io.oblevik.runtime.rest.execution.api.dto.InvocationResultRow;
import io.oblevik.runtime.rest.execution.api.dto.MppResultField;
import io.oblevik.runtime.rest.execution.api.dto.MppResultRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class ExecutionServiceImpl implements ExecutionService {
    private final OblevikEngine oblevikEngine;
    private final EffectiveVersionManager effectiveVersionManager;
    private final ContextBuilder contextBuilder;
    private final ArgumentsBuilder argumentsBuilder;
    /**
     * Supplies the pool size for batchInvoke, which creates a fresh pool on every call.
     */
    private final OblevikThreadPoolProperties threadPoolProperties;

    /**
     * Legacy path: the context and the argument array are built once and shared by every element,
     * and each element is validated just before it is evaluated. A validation failure therefore
     * stops the loop after earlier elements have already run.
     */
    @Override
    public List<ExecutionResult> execute(ExecutionData executionData) {
        effectiveVersionManager.set(executionData.getEffectiveVersionConfiguration());

        List<ExecutionResult> result = new ArrayList<>();
        OblevikContext ctx = contextBuilder.create(executionData);
        Object[] arguments = argumentsBuilder.create(executionData.getArguments());

        for (ExecutionElementIdentifier element : executionData.getElements()) {
            validateElementData(element);
            Object elementExecResult = doExecuteOne(element, ctx, arguments);
            result.add(new ExecutionResult(element, elementExecResult));
        }

        effectiveVersionManager.clear();
        return result;
    }

    /**
     * Unlike doInvokeOne, a FUNCTION element always receives the request-wide arguments, and any
     * per-element function arguments are ignored.
     */
    Object doExecuteOne(ExecutionElementIdentifier element, OblevikContext ctx, Object... args) {
        log.debug("Executing element: {}", element);
        Object o;
        switch (element.getType()) {
            case FUNCTION:
                o = callFunction(element.getCode(), ctx, args);
                break;
            case PARAMETER:
                o = getParameter(element.getCode(), ctx);
                break;
            case DOMAIN_OBJECT:
                o = callDomain(element.getProfileCode(),
                        element.getCode(),
                        element.getAttributeCode(),
                        ctx
                );
                break;
            // FLOW and any other type land here and give a null result for that element instead of
            // an error.
            default:
                o = null;
        }
        return o;
    }

    @Override
    public List<ExecutionResult> invoke(ExecutionData executionData) {
        effectiveVersionManager.set(executionData.getEffectiveVersionConfiguration());

        OblevikContext ctx = contextBuilder.create(executionData);
        Object[] arguments = argumentsBuilder.create(executionData.getArguments());

        List<ExecutionResult> result = executionData.getElements().stream()
                .map(element -> {
                    validateElementData(element);
                    Object elementExecResult = doInvokeOne(element, ctx, arguments);
                    return new ExecutionResult(element, elementExecResult);
                })
                .collect(Collectors.toList());

        effectiveVersionManager.clear();
        return result;
    }

    @Override
    public BatchExecutionResult batchInvoke(BatchExecutionData batchExecutionData) {
        // One argument array is built for the whole batch and shared by every context's
        // evaluation.
        Object[] arguments = argumentsBuilder.create(batchExecutionData.getArguments());
        List<ExecutionElementIdentifier> elements = batchExecutionData.getElements();
        List<BatchExecutionContext> ctxList = batchExecutionData.getCtxList();

        // All contexts append into this single result object. Because contexts run one after
        // another, its entries follow context order and then element order.
        BatchExecutionResult batchExecutionResult = new BatchExecutionResult();
        EffectiveVersionConfigurationDto effectiveVersionConfiguration = batchExecutionData.getEffectiveVersionConfiguration();
        // The pool size comes from configuration, and Executors.newFixedThreadPool throws
        // IllegalArgumentException when that count is zero or negative, before any context runs.
        ExecutorService executor = Executors.newFixedThreadPool(threadPoolProperties.getCount());
        log.info("batch-invoke executor: {}", executor);

        // The stream is sequential and lazy, so each context's task is submitted and joined before
        // the next one is mapped. Contexts therefore run one after another, in list order. join
        // rethrows a task failure as CompletionException, and later contexts are not run.
        // The pool is shut down in finally, so a failing context leaves no threads behind.
        try {
            ctxList.stream()
                    .map(ctx -> (Runnable) () -> doInvokeBatch(
                            ctx,
                            arguments,
                            elements,
                            batchExecutionResult,
                            effectiveVersionConfiguration
                    ))
                    .map(task -> CompletableFuture.runAsync(task, executor))
                    .forEach(CompletableFuture::join);
        } finally {
            executor.shutdown();
        }
        return batchExecutionResult;
    }

    /**
     * Runs one batch context on a pool thread. It sets the effective version shared by the batch,
     * builds a context from this entry's properties and evaluates every element against it,
     * tagging each result with the context id. The finally pairs clear with set on both the normal
     * and the failing path.
     */
    void doInvokeBatch(BatchExecutionContext executionContext,
                       Object[] arguments,
                       List<ExecutionElementIdentifier> elements,
                       BatchExecutionResult batchExecutionResult,
                       EffectiveVersionConfigurationDto effectiveVersionConfiguration
    ) {
        try {
            effectiveVersionManager.set(effectiveVersionConfiguration);
            OblevikContext context = contextBuilder.create(executionContext.getProperties());

            elements.forEach(element -> {
                // Validation runs per element inside the loop, so an invalid domain element fails
                // this context after earlier elements have already added results.
                validateElementData(element);
                Object resultValue = doInvokeOne(element, context, arguments);

                BatchExecutionResult.Result result = new BatchExecutionResult.Result(
                        executionContext.getId(),
                        element,
                        resultValue
                );
                batchExecutionResult.addResult(result);
            });
        } finally {
            effectiveVersionManager.clear();
        }
    }

    /**
     * Dispatches on element type. FUNCTION and FLOW elements use per-element arguments when
     * present, and parameters and domain attributes ignore arguments entirely.
     */
    Object doInvokeOne(ExecutionElementIdentifier element, OblevikContext ctx, Object... args) {
        log.debug("Invoking element: {}", element);
        Object o;
        switch (element.getType()) {
            case FUNCTION:
                o = invokeFunction(element.getCode(), ctx, getFunctionArgs(element, args));
                break;
            case PARAMETER:
                o = invokeParameter(element.getCode(), ctx);
                break;
            case DOMAIN_OBJECT:
                o = invokeDomain(element.getProfileCode(),
                        element.getCode(),
                        element.getAttributeCode(),
                        ctx
                );
                break;
            case FLOW:
                o = invokeFlow(element.getCode(), ctx, getFunctionArgs(element, args));
                break;
            // Unlike doExecuteOne, an unrecognised type fails with IncompatibleClassChangeError
            // instead of producing null.
            default:
                throw new IncompatibleClassChangeError();
        }
        return o;
    }

    /**
     * Non-empty per-element functionArguments take precedence, and a null or empty list falls back
     * to the request-wide array. Example: global [1, 2] with element arguments [3] calls with [3];
     * element arguments [] calls with [1, 2].
     */
    private static Object[] getFunctionArgs(ExecutionElementIdentifier element, Object[] globalArgs) {
        return CollectionUtils.isNotEmpty(element.getFunctionArguments())
                ? element.getFunctionArguments().toArray()
                : globalArgs;
    }

    /**
     * The static attribute is tried first, and the dynamic attribute lookup runs only when getAttr
     * returns null.
     */
    private List<InvocationResultRow> invokeDomain(String profileCode, String domainPath, String attributeCode, OblevikContext ctx) {
        DomainObject domainObject = oblevikEngine.getDomain(profileCode, domainPath);
        DomainAttribute attr = domainObject.getAttr(attributeCode);
        if (Objects.isNull(attr)) {
            return invokeDynamicAttribute(attributeCode, ctx, domainObject);
        }
        ParamValue value = attr.getValue(ctx);
        return convertResultRows(value);
    }

    /**
     * Execute-side twin of invokeDomain, with the same static-then-dynamic lookup but producing
     * MppResultRow output.
     */
    private List<MppResultRow> callDomain(String profileCode, String domainPath, String attributeCode, OblevikContext ctx) {
        DomainObject domainObject = oblevikEngine.getDomain(profileCode, domainPath);
        DomainAttribute attr = domainObject.getAttr(attributeCode);
        if (Objects.isNull(attr)) {
            return callDynamicAttribute(attributeCode, ctx, domainObject);
        }
        ParamValue value = attr.getValue(ctx);
        return getResultRows(value);
    }

    /**
     * When neither a static nor a dynamic attribute exists, it throws MissingAttributeException
     * carrying the requested code.
     */
    private List<InvocationResultRow> invokeDynamicAttribute(String attributeCode, OblevikContext ctx, DomainObject domainObject) {
        DomainAttribute dynamicAttribute = domainObject.getDynamicAttribute(attributeCode);
        if (Objects.isNull(dynamicAttribute)) {
            throw new MissingAttributeException("missing domain attribute:" + attributeCode);
        }
        ParamValue value = dynamicAttribute.getValue(ctx);
        return convertResultRows(value);
    }

    private List<MppResultRow> callDynamicAttribute(String attributeCode, OblevikContext ctx, DomainObject domainObject) {
        DomainAttribute dynamicAttribute = domainObject.getDynamicAttribute(attributeCode);
        if (Objects.isNull(dynamicAttribute)) {
            throw new MissingAttributeException("missing domain attribute:" + attributeCode);
        }
        ParamValue value = dynamicAttribute.getValue(ctx);
        return getResultRows(value);
    }

    /**
     * A null engine result becomes an empty list, so the caller always receives a list for a
     * parameter.
     */
    private List<MppResultRow> getParameter(String parameterCode, OblevikContext ctx) {
        log.debug("Executing parameter:{}", parameterCode);
        ParamValue elementExecResult = oblevikEngine.get(parameterCode, ctx);

        if (elementExecResult != null) {
            log.debug("Parameter result class = {}", elementExecResult.getClass().getName());
            return getResultRows(elementExecResult);
        }
        log.debug("Parameter result is empty, returning empty list");
        return Collections.emptyList();
    }

    /**
     * Invoke-side twin of getParameter, with the same null handling but producing
     * InvocationResultRow output.
     */
    private List<InvocationResultRow> invokeParameter(String parameterCode, OblevikContext ctx) {
        log.debug("Executing parameter:{}", parameterCode);
        ParamValue elementExecResult = oblevikEngine.get(parameterCode, ctx);

        if (elementExecResult != null) {
            log.debug("Parameter result class = {}", elementExecResult.getClass().getName());
            return convertResultRows(elementExecResult);
        }
        log.debug("Parameter result is empty, returning empty list");
        return Collections.emptyList();
    }

    /**
     * Only ParamValue results are converted into rows. Any other return, including null, passes
     * through as the engine produced it.
     */
    private Object invokeFunction(String functionCode, OblevikContext ctx, Object... args) {
        log.debug("Invoking function:{}", functionCode);
        Object elementExecResult = oblevikEngine.call(functionCode, ctx, args);
        if (elementExecResult instanceof ParamValue) {
            elementExecResult = convertResultRows((ParamValue) elementExecResult);
        }

        return elementExecResult;
    }

    /**
     * Modifies the returned FlowResult in place: ParamValues in its result map and in its trace
     * events are replaced by InvocationResultRow lists before the same object is returned.
     */
    private Object invokeFlow(String flowCode, OblevikContext ctx, Object... args) {
        log.debug("Invoking flow:{}", flowCode);
        FlowResult flow = oblevikEngine.flow(flowCode, ctx, args);
        flow.setResult(convertResult(flow.getResult()));
        flow.getTrace().setEvents(convertEvents(flow.getTrace().getEvents()));
        return flow;
    }

    private Map<String, Object> convertResult(Map<String, Object> result) {
        // Collected into a HashMap directly, as Collectors.toMap rejects null values.
        return result.entrySet().stream()
                .collect(HashMap::new,
                        (map, e) -> map.put(e.getKey(), convertResultValue(e)),
                        HashMap::putAll);
    }

    /**
     * Only ParamValue values are converted; any other value, null included, is kept as is.
     */
    private Object convertResultValue(Map.Entry<String, Object> e) {
        return e.getValue() instanceof ParamValue p
                ? convertResultRows(p)
                : e.getValue();
    }

    /**
     * Stream.toList returns an unmodifiable list, in the original event order, which replaces the
     * trace's event list.
     */
    private List<Event> convertEvents(List<Event> events) {
        return events.stream().map(this::convertEvent).toList();
    }

    private Event convertEvent(Event event) {
        // An action event's result is converted only when it is a ParamValue; its variables always are.
        if (event instanceof ActionExecutedEvent executedEvent) {
            if (executedEvent.getResult() instanceof ParamValue paramValue) {
                executedEvent.setResult(convertResultRows(paramValue));
            }
            executedEvent.setVariables(executedEvent.getVariables().stream().map(this::convertVariable).toList());
            return executedEvent;
        }

        if (event instanceof EnterNodeEvent enterNodeEvent) {
            enterNodeEvent.setVariables(enterNodeEvent.getVariables().stream().map(this::convertVariable).toList());
            return enterNodeEvent;
        }

        if (event instanceof LeaveNodeEvent leaveNodeEvent) {
            leaveNodeEvent.setVariables(leaveNodeEvent.getVariables().stream().map(this::convertVariable).toList());
            return leaveNodeEvent;
        }

        // Event kinds other than action, enter-node and leave-node events are returned unchanged.
        return event;
    }

    /**
     * Replaces a ParamValue value with converted rows on the same Variable object and leaves other
     * values untouched.
     */
    private Variable convertVariable(Variable variable) {
        if (variable.getValue() instanceof ParamValue paramValue) {
            variable.setValue(convertResultRows(paramValue));
        }
        return variable;
    }

    /**
     * Each MultiValue from the ParamValue stream becomes one row, in stream order.
     */
    private List<InvocationResultRow> convertResultRows(ParamValue value) {
        log.debug("Extracting result rows from param value:{}", value);
        return value.stream().map(this::convertToResultRow).collect(Collectors.toList());
    }

    private InvocationResultRow convertToResultRow(MultiValue mv) {
        List<InvocationResultField> fields = convertFields(mv);
        InvocationResultRow row = new InvocationResultRow();
        row.setFields(fields);
        return row;
    }

    /**
     * When MultiValueUtil finds no keys, the MultiValue is treated as a literal, and each
     * unwrapped item becomes a field with no name. Otherwise one named field is made per key, in
     * key order. Example: keys [a, b] give two fields named a and b.
     */
    private List<InvocationResultField> convertFields(MultiValue mv) {
        List<String> fieldKeys = MultiValueUtil.getKeys(mv);

        if (fieldKeys.isEmpty()) {
            return getInvocationResultsFromLiteralMultiValue(mv);
        }

        return createInvocationResultFields(mv, fieldKeys);
    }

    private List<InvocationResultField> getInvocationResultsFromLiteralMultiValue(MultiValue mv) {
        return Arrays.stream(mv.unwrap())
                .map(this::createInvocationResultField)
                .collect(Collectors.toList());
    }

    private InvocationResultField createInvocationResultField(Object o) {
        InvocationResultField field = new InvocationResultField();
        // A null item stays a null value instead of becoming the text "null".
        field.setValue(Objects.isNull(o) ? null : o.toString());
        return field;
    }

    private List<InvocationResultField> createInvocationResultFields(MultiValue mv, List<String> fieldKeys) {
        return fieldKeys.stream()
                .map(key -> convertToInvocationField(mv, key))
                .collect(Collectors.toList());
    }

    /**
     * Array keys fill values through getStringArray. Scalar keys store holder.getValue() as
     * returned, whereas the execute-side convertToField stores holder.getString().
     */
    private InvocationResultField convertToInvocationField(MultiValue mv, String key) {
        InvocationResultField field = new InvocationResultField();
        field.setField(key);

        if (mv.isArray(key)) {
            field.setValues(mv.getStringArray(key));
            return field;
        }

        ValueHolder holder = mv.getHolder(key);
        field.setValue(holder.getValue());
        return field;
    }

    /**
     * Execute-side twin of invokeFunction: ParamValue results become MppResultRow lists, and other
     * results pass through unchanged.
     */
    private Object callFunction(String functionCode, OblevikContext ctx, Object... args) {
        log.debug("Executing function:{}", functionCode);
        Object elementExecResult = oblevikEngine.call(functionCode, ctx, args);
        if (elementExecResult instanceof ParamValue) {
            elementExecResult = getResultRows((ParamValue) elementExecResult);
        }

        return elementExecResult;
    }

    /**
     * Execute-side counterpart of convertResultRows, producing one MppResultRow per MultiValue in
     * stream order.
     */
    private List<MppResultRow> getResultRows(ParamValue value) {
        log.debug("Extracting result rows from param value:{}", value);
        return value.stream().map(this::convertToRow).collect(Collectors.toList());
    }

    private MppResultRow convertToRow(MultiValue mv) {
        List<MppResultField> fields = processFields(mv);
        MppResultRow row = new MppResultRow();
        row.setFields(fields);
        return row;
    }

    private List<MppResultField> processFields(MultiValue mv) {
        List<String> fieldKeys = MultiValueUtil.getKeys(mv);

        if (fieldKeys.isEmpty()) {
            return getResultsFromLiteralMultiValue(mv);
        }

        return processFields(mv, fieldKeys);
    }

    private List<MppResultField> getResultsFromLiteralMultiValue(MultiValue mv) {
        return Arrays.stream(mv.unwrap())
                .map(this::createResultField)
                .collect(Collectors.toList());
    }

    private MppResultField createResultField(Object o) {
        MppResultField field = new MppResultField();
        field.setValue(Objects.isNull(o) ? null : o.toString());
        return field;
    }

    private List<MppResultField> processFields(MultiValue mv, List<String> fieldKeys) {
        return fieldKeys.stream()
                .map(key -> convertToField(mv, key))
                .collect(Collectors.toList());
    }

    /**
     * Scalar keys are read with holder.getString(), so the MppResultField value is always text,
     * unlike the invoke-side field.
     */
    private MppResultField convertToField(MultiValue mv, String key) {
        MppResultField field = new MppResultField();
        field.setField(key);

        if (mv.isArray(key)) {
            field.setValues(mv.getStringArray(key));
            return field;
        }

        ValueHolder holder = mv.getHolder(key);
        field.setValue(holder.getString());
        return field;
    }

    /**
     * Only DOMAIN_OBJECT elements are checked; functions, parameters and flows pass without
     * validation.
     */
    private void validateElementData(ExecutionElementIdentifier element) {
        if (ElementType.DOMAIN_OBJECT == element.getType()) {
            validateDomainData(element);
        }
    }

    /**
     * Both profile code and attribute code must be non-empty. Example: profile "P" with attribute
     * "" throws IllegalArgumentException, and so does a null profile code.
     */
    private void validateDomainData(ExecutionElementIdentifier domainElement) {
        if (!StringUtils.isEmpty(domainElement.getProfileCode()) && !StringUtils.isEmpty(domainElement.getAttributeCode())) {
            return;
        }
        throw new IllegalArgumentException("profile code and attribute code are necessary for domain execution");
    }
}
