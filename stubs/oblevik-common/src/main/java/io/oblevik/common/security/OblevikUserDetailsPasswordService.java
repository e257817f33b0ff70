// Stand-in for the platform library's password upgrade: stores the re-encoded password.
package io.oblevik.common.security;

import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.dto.SystemUser;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsPasswordService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class OblevikUserDetailsPasswordService implements UserDetailsPasswordService {

    private final UserManagementService userManagementService;
    private final UsersCacheManager usersCacheManager;

    @Override
    public UserDetails updatePassword(UserDetails userDetails, String newPassword) {
        SystemUser user = userManagementService.findByLogin(userDetails.getUsername());
        if (user == null) {
            throw new UsernameNotFoundException(userDetails.getUsername());
        }
        user.setPassword(newPassword);
        return MppUserDetails.createMppUserDetails(userManagementService.save(user),
                usersCacheManager.getUserCacheEntry(user.getLogin()));
    }
}
