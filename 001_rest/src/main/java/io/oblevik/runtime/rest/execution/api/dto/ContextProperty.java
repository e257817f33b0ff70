/*
 * One context entry: a path key such as coverage.code and up to four value slots. The slots hold a
 * single string, a string list, a nested list of properties, or a list of such lists, so contexts
 * can nest to any depth.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ContextProperty {

    private static final String SIMPLE_VALUE_EXAMPLE = """
            	[
            		"BI",
            		"COLL"
            	]
            """;

    private static final String COMPLEX_VALUE_EXAMPLE = """
            	[
            		{
            			"key": "code_a",
            			"value": "BI"
            		},
            		{
            			"key": "code_b",
            			"value": "COLL"
            		}
            	]
            """;

    private static final String COMPLEX_VALUES_EXAMPLE = """
            	[
            		[
            			{
            				"key": "code_a",
            				"value": "BI"
            			},
            			{
            				"key": "code_b",
            				"value": "COLL"
            			}
            		]
            	]
            """;

    /**
     * Only the key is required; the annotations leave every value slot optional, and nothing here
     * stops several slots from being set together.
     */
    @NotNull
    @Schema(description = "context path", example = "coverage.code")
    private String key;

    @Schema(example = "BI")
    private String value;

    @Schema(example = SIMPLE_VALUE_EXAMPLE)
    private List<String> values;

    /**
     * Each nested entry is itself a ContextProperty with its own key and values.
     */
    @Schema(example = COMPLEX_VALUE_EXAMPLE)
    private List<ContextProperty> complexValue;

    @Schema(example = COMPLEX_VALUES_EXAMPLE)
    private List<List<ContextProperty>> complexValues;
}
