/*
 * Resolves a login to Spring Security user details. It combines the system user from the
 * cache-aware provider with the user cache manager's entry for the same login, and the whole
 * lookup runs in one transaction.
 */
package io.oblevik.runtime.rest.security;

import io.oblevik.common.security.MppUserDetails;
import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.dto.SystemUser;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Slf4j
public class CachingOblevikUserDetailsService implements UserDetailsService {

    private final UsersCacheManager userCache;
    private final SystemUserCacheAwareProvider systemUserCacheAwareProvider;

    @Transactional
    @Override
    public UserDetails loadUserByUsername(String login) throws UsernameNotFoundException {
        log.trace("enter loadUserByUsername(login={})", login);

        // The provider throws UsernameNotFoundException for an unknown login, and that exception
        // propagates out of this method. The user cache entry is looked up only after the system
        // user has been found.
        SystemUser user = systemUserCacheAwareProvider.getSystemUser(login);
        return MppUserDetails.createMppUserDetails(user,
                userCache.getUserCacheEntry(login)
        );
    }

}
