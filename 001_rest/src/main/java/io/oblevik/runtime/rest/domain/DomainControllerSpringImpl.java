/*
 * Exposes GET /domain/{profileCode}/paths, which returns every domain path of the profile as JSON
 * or protobuf depending on the negotiated media type. It passes the profile code to DomainService
 * and wraps the resulting collection in a GetAllPathsResponse. When the service finds no root
 * domain, the response holds an empty list rather than an error.
 */
package io.oblevik.runtime.rest.domain;

import io.oblevik.runtime.rest.MediaType;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@Slf4j
@RequestMapping(value = "/domain", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.MEDIA_TYPE_XPROTOBUF})
@Tag(name = "Domain", description = "Endpoint related to domain")
public class DomainControllerSpringImpl implements DomainController {

    private final DomainService domainService;

    @Override
    @Operation(summary = "Get all domain paths",
            description = "Get all available domain paths from given profile")
    @GetMapping(value = "/{profileCode}/paths")
    public GetAllPathsResponse getAllPaths(@PathVariable("profileCode")
                                           @Schema(description = "profile code from which domain will be taken", required = true)
                                           String profileCode) {
        log.debug("getting all domain paths in profile:{}", profileCode);
        // getAll returns an empty list, not null, when there is no root domain, so the size logged
        // below is always defined.
        Collection<String> paths = domainService.getAll(profileCode);
        log.debug("got {} paths", paths.size());
        return new GetAllPathsResponse(
                paths);
    }
}
