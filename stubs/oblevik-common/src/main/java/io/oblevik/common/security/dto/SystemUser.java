// Stand-in for the platform library's user DTO.
package io.oblevik.common.security.dto;

import io.oblevik.common.security.domain.UserStatus;

import lombok.Data;

@Data
public class SystemUser {

    private Long id;
    private String login;
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private UserStatus status;
    private boolean externallyManaged;
}
