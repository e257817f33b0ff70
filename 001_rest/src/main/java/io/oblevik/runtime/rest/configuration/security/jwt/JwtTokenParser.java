/*
 * Verifies a JWT's HMAC signature with the secret configured under oblevik.security.jwt.secret-key
 * and returns its claims. A missing or blank secret makes bean creation fail, so with JWT security
 * active the application cannot start without one.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.oblevik.common.security.jwt.JwtSecretKeyNotSpecifiedException;
import io.oblevik.common.utils.Messages;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnProperty(value = "oblevik.runtime-rest.security.type", havingValue = "jwt", matchIfMissing = true)
class JwtTokenParser {

    private final String secretKey;

    JwtTokenParser(@Value("${oblevik.security.jwt.secret-key:#{null}}") String secretKey) {

        if (StringUtils.isBlank(secretKey)) {
            throw new JwtSecretKeyNotSpecifiedException(Messages.message("jwt.secret.notSpecified"));
        }

        this.secretKey = secretKey;
    }

    Jws<Claims> parse(String token) {
        // parseSignedClaims rejects unsigned tokens, bad signatures and tokens whose exp has
        // passed. All of these, and a null or empty token, become the same invalid-token error.
        try {

            return Jwts.parser()
                    .verifyWith(getKey())
                    .build()
                    .parseSignedClaims(token);
        } catch (JwtException | IllegalArgumentException e) {

            log.error("", e);
            throw new JwtTokenNotValidException("Expired or invalid JWT token");
        }
    }

    private SecretKey getKey() {

        // The key is rebuilt from the UTF-8 bytes of the secret on every parse.
        return Keys.hmacShaKeyFor(secretKey.getBytes(StandardCharsets.UTF_8));
    }
}
