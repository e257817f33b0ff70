/*
 * Keeps SystemUser objects by login in a concurrent map with no size limit or expiry, so entries
 * stay until clear empties the whole map. The bean exists only when the user-cache-enabled
 * property is "true".
 */
package io.oblevik.runtime.rest.cache.user;

import io.oblevik.common.security.dto.SystemUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "oblevik.runtime-rest.security.user-cache-enabled", havingValue = "true")
public class SystemUserCache {

    private final Map<String, SystemUser> cache = new ConcurrentHashMap<>();

    /**
     * Returns null when the login has no entry.
     */
    public SystemUser get(String login) {
        return cache.get(login);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a null login or user throws
     * NullPointerException.
     */
    public void put(String login, SystemUser systemUser) {
        cache.put(login, systemUser);
    }

    public void clear() {
        cache.clear();
    }
}
