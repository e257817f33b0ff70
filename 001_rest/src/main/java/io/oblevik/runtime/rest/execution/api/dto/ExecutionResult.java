/*
 * Pairs an element identifier with the result value for that element; the value is untyped, so any
 * JSON shape can be carried.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ExecutionResult {

	@Size(min = 1)
	private ExecutionElementIdentifier element;

	/**
	 * result value
	 */
	@Schema(example = "response example")
	private Object resultValue;
}
