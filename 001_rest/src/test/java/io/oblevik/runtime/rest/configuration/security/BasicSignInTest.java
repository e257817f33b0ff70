/*
 * Checks basic sign-in against users stored in the database. The right password passes, a wrong
 * one gets 401, and a user flagged as externally managed is refused even with its right password.
 * A second test checks that the OpenAPI document declares a basic scheme.
 */
package io.oblevik.runtime.rest.configuration.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.oblevik.common.security.domain.UserStatus;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;

@SpringBootTest(properties = "oblevik.runtime-rest.security.type=basic")
@AutoConfigureMockMvc
class BasicSignInTest extends SignInTestSupport {

    @Test
    void storedUserSignsInWithPasswordAndExternallyManagedOneIsRefused() throws Exception {
        user("basic-ok", UserStatus.ACTIVE, false);
        user("basic-external", UserStatus.ACTIVE, true);
        // The password follows the rule in user(), the login followed by -pw.
        paths(basic("basic-ok", "basic-ok-pw")).andExpect(status().isOk());
        paths(basic("basic-ok", "wrong")).andExpect(status().isUnauthorized());
        paths(basic("basic-external", "basic-external-pw")).andExpect(status().isUnauthorized());
    }

    @Test
    void openApiNamesTheBasicScheme() throws Exception {
        // Sent through mvc directly with no credentials, so the API document must be served
        // without sign-in.
        mvc.perform(get("/api/v3/api-docs")).andExpect(jsonPath("$.components.securitySchemes.basic.scheme").value("basic"));
    }
}
