/*
 * Builds the springdoc OpenAPI setup for the runtime REST API. One group covers every path except
 * actuator and error paths. The document's title and contact are fixed, and its version comes from
 * the build properties. Server URLs come from configuration. A global security requirement is set
 * to HTTP basic or JWT bearer, depending on oblevik.runtime-rest.security.type.
 */
package io.oblevik.runtime.rest.configuration;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SwaggerConfiguration {

    private static final String JWT_AUTH_NAME = "jwt";
    private static final String BASIC_AUTH_NAME = "basic";

    private final BuildProperties buildProperties;

    /**
     * Defaults to empty, which falls into the JWT branch of addSecurity.
     */
    @Value("${oblevik.runtime-rest.security.type:}")
    private String securityType;

    /**
     * Spring converts the comma-separated property into this list, replacing the initializer's
     * value.
     */
    @Value("${oblevik.runtime-rest.openapi.servers:}")
    private List<String> serverUrls = new ArrayList<>();

    @Bean
    public GroupedOpenApi api() {
        // Exclusions take precedence over the catch-all match, so /actuator/health is left out of
        // this group.
        return GroupedOpenApi.builder()
                .group("runtime-rest-api")
                .pathsToExclude("/actuator/**", "/error.*")
                .pathsToMatch("/**")
                .build();
    }

    @Bean
    public OpenAPI oblevikRuntimeRestOpenApi() {

        OpenAPI api = new OpenAPI()
                .info(createInfo());

        addServers(api);

        addSecurity(api);

        return api;
    }

    private Info createInfo() {
        Contact contact = new Contact()
                .email("support@vendor.example")
                .name("API Team")
                .url("https://www.vendor.example");

        return new Info()
                .contact(contact)
                .title("Oblevik Runtime REST API")
                .description("Oblevik Runtime REST API endpoints")
                .version(buildProperties.getVersion());
    }

    private void addServers(OpenAPI api) {
        // With no configured URLs the servers list is left unset rather than set to an empty list.
        if (!serverUrls.isEmpty()) {
            List<Server> servers = serverUrls.stream().map(url -> {
                Server server = new Server();
                server.setUrl(url);
                return server;
            }).toList();
            api.setServers(servers);
        }
    }

    private void addSecurity(OpenAPI api) {
        // Only the exact lowercase "basic" selects basic auth: "BASIC", "jwt", an empty value or
        // any other text all give JWT bearer.
        if (BASIC_AUTH_NAME.equals(securityType)) {
            SecurityScheme securityScheme = new SecurityScheme()
                    .scheme("basic")
                    .type(SecurityScheme.Type.HTTP);

            // The scheme is registered under a name and the global requirement refers to that same
            // name, so every operation in the document is marked as needing it.
            api.schemaRequirement(BASIC_AUTH_NAME, securityScheme);
            api.addSecurityItem(new SecurityRequirement().addList(BASIC_AUTH_NAME));
        } else {
            SecurityScheme securityScheme = new SecurityScheme()
                    .scheme("bearer")
                    .type(SecurityScheme.Type.HTTP)
                    .bearerFormat("JWT");

            api.schemaRequirement(JWT_AUTH_NAME, securityScheme);
            api.addSecurityItem(new SecurityRequirement().addList(JWT_AUTH_NAME));
        }
    }

}
