/*
 * Spring cache manager that holds preset Caffeine caches and creates a cache on demand from a
 * default builder for any name it was not given up front.
 */
package io.oblevik.runtime.rest.cache;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.Cache;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.support.SimpleCacheManager;

@Slf4j
public class RestApiCacheManager extends SimpleCacheManager {

    public static final String CACHE_JWT_LOAD_USER = "jwt-load-user";
    public static final String CACHE_JWT_LOAD_TOKEN = "jwt-load-token";
    public static final String CACHE_JWT_PARSE_TOKEN = "jwt-parse-token";

    /**
     * Fallback settings for names with no preset cache: up to 1000 entries, each expiring 3
     * minutes after it is written, with hit and miss stats recorded.
     */
    private Caffeine<Object, Object> defaultBuilder = Caffeine.newBuilder()
        .recordStats()
        .maximumSize(1000)
        .expireAfterWrite(3, TimeUnit.MINUTES);

    /**
     * Spring's cache manager calls this when getCache finds no cache under the name; each call
     * builds a new cache from the current defaultBuilder.
     */
    @Override
    protected Cache getMissingCache(String name) {
        log.info("creating missing cache [{}] with default conf: {}", name, defaultBuilder);
        return new CaffeineCache(name, defaultBuilder.build());
    }

    /**
     * A null argument keeps the built-in default, so RestApiCacheManagerBuilder can pass along a
     * default it never received without clearing this one.
     */
    public void setDefaultBuilder(Caffeine<Object, Object> defaultBuilder) {
        if (defaultBuilder != null) {
            this.defaultBuilder = defaultBuilder;
        }
    }
}
