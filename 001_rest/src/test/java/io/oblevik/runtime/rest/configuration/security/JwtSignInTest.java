/*
 * Tests the service's JWT sign-in path. A token issued by RuntimeRestTokenCommand invokes a
 * parameter seeded in the database, and the OpenAPI document names the bearer scheme. The request
 * log leaves out the Authorization value, and each refusal reason comes back with 401. The other
 * tokens are signed here with jjwt and saved through JwtTokenDao, since a correctly signed token
 * that was never stored is reported as revoked.
 */
package io.oblevik.runtime.rest.configuration.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import io.oblevik.common.security.dao.JwtTokenDao;
import io.oblevik.common.security.domain.JwtToken;
import io.oblevik.common.security.domain.TokenType;
import io.oblevik.common.security.domain.UserStatus;
import io.oblevik.common.security.jwt.RuntimeRestTokenCommand;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Over a real port, so the error dispatch of a refusal is part of the answer.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class JwtSignInTest extends SignInTestSupport {

    @LocalServerPort
    int port;

    @Autowired
    JwtTokenDao tokens;

    @Autowired
    Environment environment;

    @Autowired
    JdbcTemplate jdbc;

    /**
     * This is the key the running service reads, so tokens signed with it pass the signature
     * check.
     */
    @Value("${oblevik.security.jwt.secret-key}")
    String secret;

    /**
     * The whole service as it starts on H2, with no oblevik.database.schema set, and its JWT chain.
     */
    @Test
    void tokenIssuedByTheTokenCommandInvokesAParameterFromTheDatabase() throws Exception {
        user("jwt-ok", UserStatus.ACTIVE, false);
        jdbc.update("INSERT INTO OB_PARAMETER (ID, CODE, IN_LEVELS, OUT_LEVELS) VALUES (?, ?, ?, ?)", 900, "jwt.rate", "risk", "rate:number");
        jdbc.update("INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, IN_CELLS, OUT_CELLS) VALUES (?, ?, ?, ?)", 900, 1, "high", "0.3");
        Properties properties = new Properties();
        // The command gets the same database and key settings as the running service, taken from
        // its Environment.
        for (String key : new String[] {"oblevik.database.url", "oblevik.database.username", "oblevik.database.password", "oblevik.security.jwt.secret-key"}) {
            properties.setProperty(key, environment.getProperty(key));
        }
        // The body is written with escaped double quotes, because this class does not extend
        // EngineTestSupport.
        mvc.perform(post("/execution/invoke").header("Authorization", "Bearer " + RuntimeRestTokenCommand.issue(properties, "jwt-ok"))
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"ctx\":{\"properties\":[{\"key\":\"risk\",\"value\":\"high\"}]},\"elements\":[{\"code\":\"jwt.rate\",\"type\":\"PARAMETER\"}]}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.results[0].resultValue[0].fields[0].value").value(0.3));
        // The health endpoint answers UP without a token.
        mvc.perform(get("/actuator/health")).andExpect(jsonPath("$.status").value("UP"));
    }

    @Test
    void openApiIsOpenWithTheJwtSchemeAndConfiguredServers() throws Exception {
        mvc.perform(get("/api/v3/api-docs"))
                .andExpect(jsonPath("$.components.securitySchemes.jwt.bearerFormat").value("JWT"))
                .andExpect(jsonPath("$.servers[0].url").value("http://api.example"));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void requestLogLeavesTheAuthorizationHeaderOut(CapturedOutput output) throws Exception {
        // The token text is sent but must not appear in the log.
        mvc.perform(get("/actuator/health").header("Authorization", "Bearer logged-token-text"));
        // The marker shows the request was logged at all, so the missing token text means the
        // value was left out of the log line.
        assertThat(output.getAll()).contains("Before request [GET /actuator/health").doesNotContain("logged-token-text");
    }

    @Test
    void everyRefusalAnswers401WithItsReason() throws Exception {
        user("jwt-inactive", UserStatus.INACTIVE, false);
        user("jwt-changed", UserStatus.ACTIVE, false);
        // Without a header the request is refused before any token is read.
        assertRefused(null, "Authorization header not found");
        // Signed with the service key but never stored, so the stored-token check refuses it as
        // revoked.
        assertRefused("Bearer " + sign("jwt-changed", "Ann", secret), "Token has been revoked");
        // Stored, but signed with a different key, so its signature does not verify.
        assertRefused("Bearer " + stored(sign("jwt-changed", "Ann", "another-secret-key-0123456789abcdef")), "Expired or invalid JWT token");
        // Valid and stored, but no user has that login.
        assertRefused("Bearer " + stored(sign("jwt-nobody", "Ann", secret)), "Cannot find user with login: 'jwt-nobody' from token");
        // The user exists but has the INACTIVE status.
        assertRefused("Bearer " + stored(sign("jwt-inactive", "Ann", secret)), "User 'jwt-inactive' from token is not active");
        // The firstName claim differs from the first name that user() stored, so the claims no
        // longer match the user loaded from the store.
        assertRefused("Bearer " + stored(sign("jwt-changed", "Anna", secret)), "Payload values from JWT token are not equal with loaded user");
        // Expires 3000 ms from now; while it is still valid, any status other than 401 counts as a
        // pass, since only sign-in is under test.
        String expiring = "Bearer " + stored(sign("jwt-changed", "Ann", secret, new Date(System.currentTimeMillis() + 3000)));
        assertThat(paths(expiring).statusCode()).isNotEqualTo(401);
        // Sleeping 3100 ms takes the clock 100 ms past the expiration time.
        Thread.sleep(3100);
        assertRefused(expiring, "Expired or invalid JWT token");
    }

    private void assertRefused(String authorization, String reason) throws Exception {
        HttpResponse<String> response = paths(authorization);
        assertThat(response.statusCode()).isEqualTo(401);
        assertThat(response.body()).contains(reason);
    }

    private HttpResponse<String> paths(String authorization) throws Exception {
        // An unknown profile needs no seeded data, so only sign-in decides the status.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/domain/unknown/paths"))
                .header("Accept", "application/json");
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private String sign(String login, String firstName, String key) {
        return sign(login, firstName, key, null);
    }

    private String sign(String login, String firstName, String key, Date expiration) {
        // A null expiration leaves out the exp claim, so such a token never expires.
        return Jwts.builder().claim("userLogin", login).claim("firstName", firstName).claim("lastName", "Smith").claim("email", login + "@example.com")
                .expiration(expiration).signWith(Keys.hmacShaKeyFor(key.getBytes(StandardCharsets.UTF_8))).compact();
    }

    private String stored(String token) {
        JwtToken jwtToken = new JwtToken();
        jwtToken.setToken(token);
        jwtToken.setTokenType(TokenType.RUNTIME_REST_TOKEN);
        // Saving the token text is what gets the other refusal cases past the revoked check.
        tokens.save(jwtToken);
        return token;
    }
}
