// Stand-in for the platform library's user management: find and store users.
package io.oblevik.common.security;

import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.dto.SystemUser;
import io.oblevik.common.security.mapper.SystemUserMapper;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class UserManagementService {

    private final UserManagementDao userManagementDao;
    private final SystemUserMapper systemUserMapper;

    @Transactional(readOnly = true)
    public SystemUser findByLogin(String login) {
        SystemUserJPA user = userManagementDao.findByLogin(login);
        return user == null ? null : systemUserMapper.toDto(user);
    }

    /**
     * Creates the user of that login, or brings the stored one up to date.
     */
    @Transactional
    public SystemUser save(SystemUser user) {
        SystemUserJPA jpa = userManagementDao.findByLogin(user.getLogin());
        if (jpa == null) {
            jpa = new SystemUserJPA();
            jpa.setLogin(user.getLogin());
        }
        jpa.setPassword(user.getPassword());
        jpa.setFirstName(user.getFirstName());
        jpa.setLastName(user.getLastName());
        jpa.setEmail(user.getEmail());
        jpa.setStatus(user.getStatus());
        jpa.setExternallyManaged(user.isExternallyManaged());
        return systemUserMapper.toDto(userManagementDao.save(jpa));
    }
}
