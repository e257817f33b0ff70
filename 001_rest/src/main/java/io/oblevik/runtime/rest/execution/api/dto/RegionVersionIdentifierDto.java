/*
 * Ties an effective version string to a region identifier; the @JsonIgnore getters read the nested
 * codes without adding them to serialized JSON.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RegionVersionIdentifierDto {

	@NotNull
	@Schema(description = "Effective version")
	private String version;

	@NotNull
	@Valid
	private RegionIdentifierDto regionIdentifier;

	@JsonIgnore
	public String getProfileCode() {
		// Throws NullPointerException if regionIdentifier is unset.
		return regionIdentifier.getProfileCode();
	}

	@JsonIgnore
	public String getRegionCode() {
		return regionIdentifier.getRegionCode();
	}
}
