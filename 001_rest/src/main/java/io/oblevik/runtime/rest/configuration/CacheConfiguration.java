/*
 * Turns on Spring caching and supplies the application's cache manager. The two JWT loading caches
 * keep entries for 15 seconds. The token-parse cache keeps them for 24 hours, and each of the
 * three holds at most 1000 entries.
 */
package io.oblevik.runtime.rest.configuration;

import com.github.benmanes.caffeine.cache.Caffeine;

import io.oblevik.runtime.rest.cache.RestApiCacheManager;
import io.oblevik.runtime.rest.cache.RestApiCacheManagerBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfiguration {

    @Bean
    public CacheManager cacheManager() {
        // No default builder is given, so any other cache name falls back to the manager's
        // built-in 1000-entry, 3-minute default.
        return new RestApiCacheManagerBuilder()
            .withCache(RestApiCacheManager.CACHE_JWT_LOAD_USER, ttl(1000, 15, TimeUnit.SECONDS))
            .withCache(RestApiCacheManager.CACHE_JWT_LOAD_TOKEN, ttl(1000, 15, TimeUnit.SECONDS))
            .withCache(RestApiCacheManager.CACHE_JWT_PARSE_TOKEN, ttl(1000, 24, TimeUnit.HOURS))
            .build();
    }

    /**
     * Unlike the manager's built-in default, these builders do not record stats.
     */
    private Caffeine<Object, Object> ttl(int size, int ttl, TimeUnit unit) {
        return Caffeine.newBuilder().maximumSize(size).expireAfterWrite(ttl, unit);
    }
}
