// Stand-in for the platform library's users cache.
package io.oblevik.common.security.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class UsersCacheManager {

    private final Map<String, UserCacheEntry> entries = new ConcurrentHashMap<>();

    /**
     * Loads the entry of a login once and keeps it until the cache is cleared.
     */
    public UserCacheEntry getUserCacheEntry(String login) {
        return entries.computeIfAbsent(login, UserCacheEntry::new);
    }

    public void clear() {
        log.trace("Clearing users cache");
        entries.clear();
    }
}
