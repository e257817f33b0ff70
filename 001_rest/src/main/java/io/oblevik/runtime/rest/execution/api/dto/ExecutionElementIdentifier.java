/*
 * Request element identifier: a parameter, function or other element code with its type, plus an
 * optional attribute and profile code or, for functions, a list of call arguments.
 * ExecutionDataValidator requires code and type.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.oblevik.runtime.model.ElementType;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
public class ExecutionElementIdentifier {

	@NotNull
	@Schema(example = "demo.motor.coverage.position", description = "parameter/function code or domain path to specific object")
	private String code;

	@NotNull
	@Schema(example = "PARAMETER")
	private ElementType type;

	private String attributeCode;

	private String profileCode;

	private List<Object> functionArguments;

	public ExecutionElementIdentifier() {

	}

	public ExecutionElementIdentifier(String code, ElementType type, String attributeCode, String profileCode) {
		this.code = code;
		this.type = type;
		this.attributeCode = attributeCode;
		this.profileCode = profileCode;
	}

	/**
	 * Function form: type is always FUNCTION, and attributeCode and profileCode stay null.
	 */
	public ExecutionElementIdentifier(String code, List<Object> functionArguments) {
		this.code = code;
		this.type = ElementType.FUNCTION;
		this.functionArguments = functionArguments;
	}
}
