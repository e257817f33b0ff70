/*
 * Collects named Caffeine builders and an optional default, then turns them into a
 * RestApiCacheManager. build first logs the setup, then builds one CaffeineCache per registered
 * name up front. It hands the default to the manager, which keeps its own 1000-entry, 3-minute
 * default when none was given.
 */
package io.oblevik.runtime.rest.cache;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.cache.caffeine.CaffeineCache;

@Slf4j
public class RestApiCacheManagerBuilder {

    private final Map<String, Caffeine<Object, Object>> builders = new HashMap<>();
    private Caffeine<Object, Object> defaultBuilder;

    /**
     * Names are map keys, so registering the same name twice keeps only the last builder;
     * iteration order of the HashMap decides log and cache-list order.
     */
    public RestApiCacheManagerBuilder withCache(String name, Caffeine<Object, Object> builder) {
        builders.put(name, builder);
        return this;
    }

    public RestApiCacheManagerBuilder withDefault(Caffeine<Object, Object> builder) {
        defaultBuilder = builder;
        return this;
    }

    /**
     * Can be called more than once; each call builds new cache instances from the same builders.
     */
    public RestApiCacheManager build() {
        logConfigurations();
        var caches = builders.entrySet().stream()
            .map(entry -> new CaffeineCache(entry.getKey(), entry.getValue().build()))
            .collect(Collectors.toList());
        RestApiCacheManager cm = new RestApiCacheManager();
        cm.setCaches(caches);
        cm.setDefaultBuilder(defaultBuilder);
        return cm;
    }

    private void logConfigurations() {
        // Names are padded to the longest one so the arrows in the log line up; for example, names
        // of length 14 and 15 give width 15. With no named caches the width is 0, and "default" is
        // printed unpadded.
        var maxLength = builders.keySet().stream().mapToInt(String::length).max().orElse(0);
        log.info("creating RestApiCacheManager with following caches:");
        for (Map.Entry<String, Caffeine<Object, Object>> entry : builders.entrySet()) {
            log.info("[ {} ] -> {}", StringUtils.rightPad(entry.getKey(), maxLength), entry.getValue());
        }
        // The default is logged even when unset, which prints null.
        log.info("[ {} ] -> {}", StringUtils.rightPad("default", maxLength), defaultBuilder);
    }
}
