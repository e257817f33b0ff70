/*
 * Authenticates each request outside the health and Swagger paths by checking its bearer token in
 * this order: the header is present, it has the Bearer prefix, a stored token row exists, the
 * claims verify and have not expired, and a user loads from those claims. Every lookup goes
 * through the cached facade. A JwtTokenNotValidException at any step clears the security context
 * and ends the request with 401 and the exception message. On success the authentication is put in
 * the security context and the chain continues.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.oblevik.common.security.domain.JwtToken;
import io.oblevik.runtime.rest.configuration.NonSecuredPaths;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

@AllArgsConstructor
public class JwtTokenFilter extends OncePerRequestFilter {

    private static final String AUTHORIZATION_HEADER_NAME = "Authorization";

    private final JwtAuthFacade facade;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        try {
            // Excluded paths skip every check, including the header check, and return here so the
            // chain is not run a second time below.
            if (isExcludedPath(request)) {
                filterChain.doFilter(request, response);
                return;
            }

            processFilter(request);
        } catch (JwtTokenNotValidException ex) {
            SecurityContextHolder.clearContext();
            logger.warn(ex.getMessage());
            response.sendError(HttpStatus.UNAUTHORIZED.value(), ex.getMessage());
            return;
        }

        filterChain.doFilter(request, response);
    }

    private void processFilter(HttpServletRequest request) {

        String authorization = request.getHeader(AUTHORIZATION_HEADER_NAME);

        if (StringUtils.isBlank(authorization)) {
            throw new JwtTokenNotValidException("Authorization header not found");
        }

        // Throws for a header that does not start with 'Bearer '. A header of 'Bearer ' alone
        // yields an empty string, which the blank check below rejects.
        String token = JwtTokenUtils.getTokenWithoutBearer(authorization);

        if (StringUtils.isBlank(token)) {
            throw new JwtTokenNotValidException("Token not found in authorization header");
        }

        // The stored row is checked before the signature, so a correctly signed token with no
        // RUNTIME_REST_TOKEN row is still refused.
        if (Objects.isNull(getJwtToken(token))) {
            throw new JwtTokenNotValidException("Token has been revoked");
        }

        Jws<Claims> claims = facade.getClaims(token);

        // The claims may come from the parse cache, so their expiry is checked on every request.
        Date expiration = claims.getPayload().getExpiration();
        if (expiration != null && expiration.before(new Date())) {
            throw new JwtTokenNotValidException("Expired or invalid JWT token");
        }

        Authentication authentication = getAuthentication(claims);

        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    private Authentication getAuthentication(Jws<Claims> claims) {
        UserDetails userDetails = facade.loadUser(claims);

        // The credentials are an empty string, and the principal and authorities both come from
        // the loaded user details.
        return new UsernamePasswordAuthenticationToken(userDetails, "", userDetails.getAuthorities());
    }

    private JwtToken getJwtToken(String token) {

        return facade.getJwtToken(token).get();
    }

    /**
     * A matcher is built for each pattern on every call, and a match on any one of the three paths
     * excludes the request.
     */
    private Boolean isExcludedPath(HttpServletRequest request) {

        var excludedPaths = Stream.of(NonSecuredPaths.ACTUATOR_HEALTH_PATH, NonSecuredPaths.SWAGGER_PATH, NonSecuredPaths.SWAGGER_UI_PATH)
                .map(PathPatternRequestMatcher.withDefaults()::matcher)
                .toList();

        return excludedPaths
                .stream()
                .anyMatch(it -> it.matches(request));
    }
}
