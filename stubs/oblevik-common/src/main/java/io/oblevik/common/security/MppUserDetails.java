// Stand-in for the platform library's user details: a user and its users cache entry.
package io.oblevik.common.security;

import io.oblevik.common.security.cache.UserCacheEntry;
import io.oblevik.common.security.domain.UserStatus;
import io.oblevik.common.security.dto.SystemUser;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class MppUserDetails implements UserDetails {

    private final SystemUser user;
    private final UserCacheEntry cacheEntry;

    public static MppUserDetails createMppUserDetails(SystemUser user, UserCacheEntry cacheEntry) {
        return new MppUserDetails(user, cacheEntry);
    }

    /**
     * The stand-in stores no roles.
     */
    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return List.of();
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getLogin();
    }

    @Override
    public boolean isEnabled() {
        return user.getStatus() == UserStatus.ACTIVE;
    }
}
