/*
 * Checks that the execution endpoints speak protostuff protobuf. invoke reads an encoded
 * ExecutionData request and answers with an encoded ExecutionResponseDto, while execute answers a
 * JSON request with a protostuff list of ExecutionResult. Each test defines a parameter through
 * the inherited support helpers and sends the request through MockMvc. It then decodes the raw
 * response bytes with the RuntimeSchema of the same DTO class, so both ends depend only on that
 * class's field layout.
 */
package io.oblevik.runtime.rest.execution;

import static org.assertj.core.api.Assertions.assertThat;

import io.oblevik.runtime.model.ElementType;
import io.oblevik.runtime.rest.EngineTestSupport;
import io.oblevik.runtime.rest.execution.api.dto.ContextProperty;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionContext;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionData;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionElementIdentifier;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResponseDto;
import io.oblevik.runtime.rest.execution.api.dto.ExecutionResult;
import io.oblevik.runtime.rest.execution.api.dto.InvocationResultRow;
import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class ProtobufInvokeTest extends EngineTestSupport {

    @Test
    void invokeReadsAndWritesProtobuf() throws Exception {
        // The row "BI -> 3" is what the final assertion relies on: with coverage.code set to BI in
        // the context, invoking proto.p must yield 3.
        parameter(140, "proto.p", "coverage.code", "n:number", "BI -> 3");
        ContextProperty property = new ContextProperty();
        property.setKey("coverage.code");
        property.setValue("BI");
        // The context carries the one property, coverage.code=BI, that the parameter above is
        // keyed on.
        ExecutionContext ctx = new ExecutionContext();
        ctx.setProperties(List.of(property));
        ExecutionData data = new ExecutionData();
        data.setCtx(ctx);
        data.setElements(List.of(new ExecutionElementIdentifier("proto.p", ElementType.PARAMETER, null, null)));
        // Encoded with the runtime schema of ExecutionData; the application/x-protobuf content
        // type below makes the endpoint decode the body instead of reading JSON.
        byte[] body = ProtostuffIOUtil.toByteArray(data, RuntimeSchema.getSchema(ExecutionData.class), LinkedBuffer.allocate());

        // Accepting application/x-protobuf makes the body binary, so it is read with
        // getContentAsByteArray rather than as a string.
        byte[] answer = perform(MockMvcRequestBuilders.post("/execution/invoke").contentType("application/x-protobuf").accept("application/x-protobuf").content(body))
                .andReturn().getResponse().getContentAsByteArray();
        Schema<ExecutionResponseDto> schema = RuntimeSchema.getSchema(ExecutionResponseDto.class);
        // mergeFrom fills a fresh message from the bytes, which only works if the server wrote one
        // ExecutionResponseDto in protostuff form.
        ExecutionResponseDto response = schema.newMessage();
        ProtostuffIOUtil.mergeFrom(answer, response, schema);

        List<?> rows = (List<?>) response.getResults().get(0).getResultValue();
        // BigDecimal.equals also compares scale, so the field must come back as 3 and not as 3.0.
        assertThat(((InvocationResultRow) rows.get(0)).getFields().get(0).getValue()).isEqualTo(new BigDecimal("3"));
    }

    @Test
    void executeWritesItsListOfResultsInProtobuf() throws Exception {
        parameter(141, "proto.e", null, null, " -> x");
        // The request is JSON and only the answer is protobuf, so each direction picks its format
        // from its own header.
        byte[] answer = perform(MockMvcRequestBuilders.post("/execution/execute").contentType("application/json").accept("application/x-protobuf")
                .content("{\"elements\":[{\"code\":\"proto.e\",\"type\":\"PARAMETER\"}]}")).andReturn().getResponse().getContentAsByteArray();
        // parseListFrom expects a protostuff list stream, not a single message, so execute must
        // write its results with the list form.
        List<ExecutionResult> results = ProtostuffIOUtil.parseListFrom(new ByteArrayInputStream(answer), RuntimeSchema.getSchema(ExecutionResult.class));
        assertThat(results).singleElement().extracting(result -> result.getElement().getCode()).isEqualTo("proto.e");
    }
}
