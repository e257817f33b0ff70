/*
 * Optional settings that pick which version applies: an effective date parsed by
 * JsonDateDeserializer, and a set of region version identifiers validated in cascade.
 */
package io.oblevik.runtime.rest.execution.api.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;
import jakarta.validation.Valid;

import java.util.Date;
import java.util.Set;

import lombok.Data;

import tools.jackson.databind.annotation.JsonDeserialize;

@Data
public class EffectiveVersionConfigurationDto {

    /**
     * Effective date
     */
    @Nullable
    @Schema(description = "Effective date that will alter work of a schedule", example = "2012-10-01T09:45:00.000+02:00")
    @JsonDeserialize(using = JsonDateDeserializer.class)
    private Date effectiveDate;

    @Nullable
    @Valid
    private Set<RegionVersionIdentifierDto> regionVersionIdentifier;
}
