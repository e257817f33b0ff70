/*
 * Helpers shared by the filter and the user details service. One strips the Bearer prefix from the
 * Authorization header and one reads required string claims, and the constants name the four
 * payload claims that the user check reads.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

@UtilityClass
class JwtTokenUtils {

    private final static String JWT_TOKEN_BEARER = "Bearer ";

    public final static String PAYLOAD_USER_LOGIN = "userLogin";

    public final static String PAYLOAD_FIRST_NAME = "firstName";

    public final static String PAYLOAD_LAST_NAME = "lastName";

    public final static String PAYLOAD_EMAIL = "email";

    public String getTokenWithoutBearer(String bearerToken) {

        // The prefix match is case-sensitive and includes the space, so 'bearer x' or 'Bearerx' is
        // refused.
        if (!bearerToken.startsWith(JWT_TOKEN_BEARER)) {
            throw new JwtTokenNotValidException("Wrong type of token");
        }

        return bearerToken.substring(JWT_TOKEN_BEARER.length());
    }

    public String getClaimOrThrow(String name, Jws<Claims> claimsJws) {

        // An absent claim and a blank claim both throw. A present value is returned unchanged,
        // without trimming.
        return Optional.ofNullable(claimsJws.getBody().get(name, String.class))
                .filter(StringUtils::isNotBlank)
                .orElseThrow(() -> new JwtTokenNotValidException("Cannot parse required values from JWT token"));
    }
}
