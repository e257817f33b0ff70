/*
 * Wraps the three lookups the JWT filter makes for each request behind Spring caches, with one
 * named cache per lookup: the stored token row, the verified claims, and the user details built
 * from those claims. Repeated requests with the same token can then be answered from the cache.
 * The bean exists only when the security type property is jwt or unset, and each method passes its
 * argument straight to the DAO, the parser or the user details service.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.oblevik.common.security.dao.JwtTokenDao;
import io.oblevik.common.security.domain.JwtToken;
import io.oblevik.common.security.domain.TokenType;
import io.oblevik.runtime.rest.cache.CacheValue;
import io.oblevik.runtime.rest.cache.RestApiCacheManager;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@ConditionalOnProperty(value = "oblevik.runtime-rest.security.type", havingValue = "jwt", matchIfMissing = true)
@AllArgsConstructor
public class JwtAuthFacade {

    private final JwtTokenDao jwtTokenDao;

    private final JwtTokenParser jwtTokenParser;

    private final JwtUserDetailsService jwtUserDetailsService;

    @Cacheable(value = RestApiCacheManager.CACHE_JWT_LOAD_TOKEN)
    public CacheValue getJwtToken(String token) {

        // Only rows of type RUNTIME_REST_TOKEN count, and when several rows share the token the
        // one with the highest id wins. With no row the CacheValue wraps null, which the filter
        // reads as revoked.
        JwtToken jwtToken = jwtTokenDao.findFirstByTokenAndTokenTypeOrderByIdDesc(token, TokenType.RUNTIME_REST_TOKEN).orElse(null);

        return new CacheValue(jwtToken);
    }

    @Cacheable(value = RestApiCacheManager.CACHE_JWT_PARSE_TOKEN)
    public Jws<Claims> getClaims(String token) {

        return jwtTokenParser.parse(token);
    }

    @Cacheable(value = RestApiCacheManager.CACHE_JWT_LOAD_USER)
    public UserDetails loadUser(Jws<Claims> claims) {

        return jwtUserDetailsService.loadUser(claims);
    }
}
