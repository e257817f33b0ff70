/*
 * Returns the system user for a login, serving it from the cache when present. Otherwise it loads
 * the user through the DAO, maps it to a DTO and caches it. A login the DAO cannot find throws
 * instead of caching a null, so each later request for that login queries the DAO again.
 */
package io.oblevik.runtime.rest.security;

import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.dto.SystemUser;
import io.oblevik.common.security.mapper.SystemUserMapper;
import io.oblevik.runtime.rest.cache.user.SystemUserCache;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.lang.NonNull;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * This bean exists only when oblevik.security.user.cache is "true".
 */
@Component
@AllArgsConstructor
@ConditionalOnProperty(prefix = "oblevik.security.user", name = "cache", havingValue = "true")
public class SystemUserCacheAwareProvider {

    private final SystemUserCache systemUserCache;
    private final UserManagementDao usersManagementDao;
    private final SystemUserMapper userMapper;


    public SystemUser getSystemUser(@NonNull String login) {
        // orElseGet keeps the DAO lookup lazy, so it runs only on a cache miss. A null returned by
        // the cache is treated as a miss.
        return Optional.ofNullable(systemUserCache.get(login))
                .orElseGet(() -> findAndCache(login));
    }

    private SystemUser findAndCache(String login) {
        SystemUserJPA systemUserJPA = usersManagementDao.findByLogin(login);
        if (systemUserJPA == null) {
            throw new UsernameNotFoundException(login);
        }
        SystemUser user = userMapper.toDto(systemUserJPA);
        // The mapped DTO, not the entity, is cached under the login, so later hits skip both the
        // DAO and the mapper.
        systemUserCache.put(login, user);
        return user;
    }

}
