/*
 * Runs the service with directory sign-in against an in-memory LDAP server loaded from a test LDIF
 * file. It checks that a wrong password gets 401, that the right one passes, and that afterwards
 * the stored user with that login is marked as externally managed.
 */
package io.oblevik.runtime.rest.configuration.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import io.oblevik.stubs.directory.DirectoryServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(properties = {"oblevik.runtime-rest.security.type=active-directory",
        "oblevik.security.active-directory.domain=oblevik.local", "oblevik.security.active-directory.root-dn=dc=oblevik,dc=local"})
@AutoConfigureMockMvc
class ActiveDirectorySignInTest extends SignInTestSupport {

    static InMemoryDirectoryServer directory;

    @DynamicPropertySource
    static void directory(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the server take a free port; the URL is registered from the port it actually
        // listens on, and DynamicPropertySource runs before the context is built, so the server is
        // up before the service reads the URL.
        directory = DirectoryServer.start(0, DirectoryServer.class.getResourceAsStream("/directory.ldif"));
        registry.add("oblevik.security.active-directory.url", () -> "ldap://localhost:" + directory.getListenPort() + "/");
    }

    @AfterAll
    static void stop() {
        // The true argument also closes any connections still open.
        directory.shutDown(true);
    }

    @Test
    void directoryUserSignsInAndIsKeptAsExternallyManaged() throws Exception {
        paths(basic("jdoe", "wrong")).andExpect(status().isUnauthorized());
        paths(basic("jdoe", "jdoe-secret")).andExpect(status().isOk());
        // The flag is read from the database user store after both sign-in attempts.
        assertThat(users.findByLogin("jdoe").isExternallyManaged()).isTrue();
    }
}
