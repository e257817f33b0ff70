/*
 * Identifies a region by its code, optionally scoped by a profile code; the validator checks only
 * that regionCode is not blank.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RegionIdentifierDto {

	@Nullable
	@Schema(description = "Profile code")
	private String profileCode;

	@NotNull
	@Schema(description = "Region code")
	private String regionCode;
}
