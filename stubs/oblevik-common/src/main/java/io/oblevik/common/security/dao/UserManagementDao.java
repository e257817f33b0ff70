// Stand-in for the platform library's user repository.
package io.oblevik.common.security.dao;

import io.oblevik.common.security.domain.SystemUserJPA;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserManagementDao extends JpaRepository<SystemUserJPA, Long> {

    SystemUserJPA findByLogin(String login);
}
