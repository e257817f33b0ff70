/*
 * Starts the user and system-user cache watchers once the bean is constructed and stops them when
 * the context shuts down. It is active only when oblevik.security.user.cache is "true", the same
 * condition that creates the caching UserDetailsService. @EnableScheduling turns on
 * scheduled-method processing for the context.
 */
package io.oblevik.runtime.rest.configuration;

import io.oblevik.common.security.cache.UserCacheWatcher;
import io.oblevik.runtime.rest.cache.user.SystemUserCacheWatcher;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "oblevik.security.user", name = "cache", havingValue = "true")
public class OblevikUserCacheWatchersConfiguration {

    private final UserCacheWatcher userCacheWatcher;

    private final SystemUserCacheWatcher systemUserCacheWatcher;

    @PostConstruct
    public void start() {
        // If the first start call throws, the second watcher is never started and the bean fails
        // to initialize.
        userCacheWatcher.start();
        systemUserCacheWatcher.start();
    }

    @PreDestroy
    public void stop() {
        // Stopping runs in the same order as starting. An exception from the first call skips the
        // second.
        userCacheWatcher.stop();
        systemUserCacheWatcher.stop();
    }

}
