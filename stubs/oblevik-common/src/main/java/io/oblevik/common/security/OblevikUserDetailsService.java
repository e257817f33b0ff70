// Stand-in for the platform library's user details service: reads the user from the database.
package io.oblevik.common.security;

import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.mapper.SystemUserMapper;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@RequiredArgsConstructor
public class OblevikUserDetailsService implements UserDetailsService {

    private final UserManagementDao userManagementDao;
    private final UsersCacheManager usersCacheManager;
    private final SystemUserMapper systemUserMapper;

    @Override
    public UserDetails loadUserByUsername(String login) throws UsernameNotFoundException {
        SystemUserJPA user = userManagementDao.findByLogin(login);
        if (user == null) {
            throw new UsernameNotFoundException(login);
        }
        return MppUserDetails.createMppUserDetails(systemUserMapper.toDto(user), usersCacheManager.getUserCacheEntry(login));
    }
}
