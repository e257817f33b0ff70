/*
 * Ties the shared UserCacheWatcher to SystemUserCache so that each invalidate call from the
 * watcher empties the whole user cache. It depends on the SystemUserCache bean, and both carry the
 * same property condition, so they are created together or not at all.
 */
package io.oblevik.runtime.rest.cache.user;

import io.oblevik.common.security.cache.UserCacheWatcher;
import io.oblevik.common.security.dao.UserJdbcDao;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@ConditionalOnProperty(name = "oblevik.runtime-rest.security.user-cache-enabled", havingValue = "true")
public class SystemUserCacheWatcher extends UserCacheWatcher {

    private final SystemUserCache systemUserCache;

    @Autowired
    public SystemUserCacheWatcher(UserJdbcDao cacheDao, SystemUserCache systemUserCache) {
        super(cacheDao, null);
        this.systemUserCache = systemUserCache;
    }

    /**
     * Overrides the superclass hook; whatever triggers it in UserCacheWatcher decides when the
     * cache is dropped.
     */
    @Override
    protected void invalidate() {
        log.trace("Invalidating cache...");
        // Drops every login at once rather than single entries, so the next lookup for each user
        // misses.
        systemUserCache.clear();
    }
}
