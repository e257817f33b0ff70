// Stand-in for the platform library's directory user mapper: keeps a local, externally managed copy.
package io.oblevik.common.security.activedirectory;

import io.oblevik.common.security.MppUserDetails;
import io.oblevik.common.security.SystemRoleManagementService;
import io.oblevik.common.security.UserManagementService;
import io.oblevik.common.security.cache.UsersCacheManager;
import io.oblevik.common.security.domain.UserStatus;
import io.oblevik.common.security.dto.SystemUser;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

@RequiredArgsConstructor
public class ActiveDirectoryUserDetailsMapper implements UserDetailsContextMapper {

    private final UserManagementService userManagementService;
    private final SystemRoleManagementService systemRoleManagementService;
    private final UsersCacheManager usersCacheManager;
    private final ActiveDirectoryUserDetailsValidator validator;

    @Override
    public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> authorities) {
        validator.validate(ctx);
        SystemUser user = userManagementService.findByLogin(username);
        if (user == null) {
            user = new SystemUser();
            user.setLogin(username);
            user.setStatus(UserStatus.ACTIVE);
            user.setExternallyManaged(true);
        }
        user.setFirstName(ctx.getStringAttribute(ActiveDirectoryUserDetailsValidator.FIRST_NAME));
        user.setLastName(ctx.getStringAttribute(ActiveDirectoryUserDetailsValidator.LAST_NAME));
        user.setEmail(ctx.getStringAttribute(ActiveDirectoryUserDetailsValidator.EMAIL));
        return MppUserDetails.createMppUserDetails(userManagementService.save(user), usersCacheManager.getUserCacheEntry(username));
    }

    @Override
    public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {
        throw new UnsupportedOperationException("Directory entries are not written");
    }
}
