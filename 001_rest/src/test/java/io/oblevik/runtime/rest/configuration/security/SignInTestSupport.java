/*
 * Gives the sign-in tests a way to store users in the shared H2 database and to call an endpoint
 * that needs sign-in. The user method saves the user, basic and header build an Authorization
 * value as a request post-processor, and paths sends the request.
 */
package io.oblevik.runtime.rest.configuration.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.domain.UserStatus;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Users stored in the shared H2 database, and a request to an authenticated endpoint.
 */
abstract class SignInTestSupport {

    @Autowired
    MockMvc mvc;

    @Autowired
    UserManagementDao users;

    @Autowired
    PasswordEncoder oblevikPasswordEncoder;

    SystemUserJPA user(String login, UserStatus status, boolean externallyManaged) {
        SystemUserJPA user = new SystemUserJPA();
        user.setLogin(login);
        // The password is always the login followed by -pw, and it is encoded with the service's
        // own encoder so the stored hash verifies at sign-in.
        user.setPassword(oblevikPasswordEncoder.encode(login + "-pw"));
        user.setFirstName("Ann");
        user.setLastName("Smith");
        user.setEmail(login + "@example.com");
        user.setStatus(status);
        user.setExternallyManaged(externallyManaged);
        // Returns the saved entity, which CachedUserSignInTest changes and saves again.
        return users.save(user);
    }

    static RequestPostProcessor basic(String login, String password) {
        // Joins login and password with a colon, encodes the UTF-8 bytes in Base64 and puts Basic
        // and a space in front.
        return header("Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8)));
    }

    static RequestPostProcessor header(String authorization) {
        // The value is added to the mock request unchanged, so a malformed value reaches the
        // filter chain as it is.
        return request -> {
            request.addHeader("Authorization", authorization);
            return request;
        };
    }

    ResultActions paths(RequestPostProcessor auth) throws Exception {
        // Any profile code works here, since only authentication decides the status.
        return mvc.perform(get("/domain/unknown/paths").with(auth));
    }
}
