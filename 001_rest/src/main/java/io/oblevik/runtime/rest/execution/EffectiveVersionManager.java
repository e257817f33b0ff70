/*
 * Applies a request's effective-version configuration to the shared OblevikEngine and resets it
 * afterwards. set first applies the optional effective date and then each region version
 * identifier in the set. clear calls the engine's clearEffectiveSetup, and callers wrap each
 * evaluation between set and clear.
 */
package io.oblevik.runtime.rest.execution;

import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.rest.execution.api.dto.EffectiveVersionConfigurationDto;
import io.oblevik.runtime.rest.execution.api.dto.RegionVersionIdentifierDto;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
class EffectiveVersionManager {

    private final OblevikEngine oblevikEngine;

    void set(@Nullable EffectiveVersionConfigurationDto effectiveVersionConfigurationDto) {
        log.debug("Set effective version entered with {}", effectiveVersionConfigurationDto);

        // A missing configuration sets neither a date nor versions, and the call returns before
        // touching the engine.
        if (Objects.isNull(effectiveVersionConfigurationDto)) {
            log.debug("Effective version configuration is null, skipping");
            return;
        }

        Date effectiveDate = effectiveVersionConfigurationDto.getEffectiveDate();
        // The date is applied independently of the version identifiers, so a configuration with
        // only a date still changes the engine.
        if (Objects.nonNull(effectiveDate)) {
            log.info("Setting effective date to: {}", effectiveDate);
            oblevikEngine.setEffectiveDate(effectiveDate);
        }

        Set<RegionVersionIdentifierDto> regionVersionIdentifiers = effectiveVersionConfigurationDto.getRegionVersionIdentifier();

        // A null identifier set ends the call after the date step; an empty set simply loops zero
        // times.
        if (Objects.isNull(regionVersionIdentifiers)) {
            return;
        }

        for (RegionVersionIdentifierDto regionVersionIdentifier : regionVersionIdentifiers) {
            setEffectiveVersion(regionVersionIdentifier);
        }
    }

    void clear() {
        oblevikEngine.clearEffectiveSetup();
    }

    /**
     * Picks the engine overload from the fields that are present. No profile code but a version
     * uses the two-argument region and version form. Profile, region and version all present uses
     * the three-argument form. Any other combination, such as a null version or a profile code
     * without a region code, sets nothing and logs nothing.
     */
    private void setEffectiveVersion(RegionVersionIdentifierDto regionVersionIdentifier) {
        String profileCode = regionVersionIdentifier.getProfileCode();
        String regionCode = regionVersionIdentifier.getRegionCode();
        String version = regionVersionIdentifier.getVersion();

        if (Objects.isNull(profileCode) && !Objects.isNull(version)) {
            log.info("Setting effective version to regionCode = {}, and version = {}",
                    regionCode,
                    version
            );
            oblevikEngine.setEffectiveVersion(regionCode, version);
        } else if (!Objects.isNull(profileCode) && !Objects.isNull(regionCode) && !Objects.isNull(version)) {
            log.info("Setting effective version to profileCode = {}, regionCode = {}, and version = {}",
                    profileCode,
                    regionCode,
                    version
            );
            oblevikEngine.setEffectiveVersion(profileCode, regionCode, version);
        }
    }
}
