// Stand-in for the platform library's user mapper.
package io.oblevik.common.security.mapper;

import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.dto.SystemUser;

import org.springframework.stereotype.Component;

@Component
public class SystemUserMapper {

    public SystemUser toDto(SystemUserJPA jpa) {
        SystemUser user = new SystemUser();
        user.setId(jpa.getId());
        user.setLogin(jpa.getLogin());
        user.setPassword(jpa.getPassword());
        user.setFirstName(jpa.getFirstName());
        user.setLastName(jpa.getLastName());
        user.setEmail(jpa.getEmail());
        user.setStatus(jpa.getStatus());
        user.setExternallyManaged(jpa.isExternallyManaged());
        return user;
    }
}
