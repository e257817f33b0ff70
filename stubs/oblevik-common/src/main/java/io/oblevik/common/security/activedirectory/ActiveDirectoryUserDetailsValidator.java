// Stand-in for the platform library's directory entry check: the attributes the mapper needs are there.
package io.oblevik.common.security.activedirectory;

import java.util.List;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Component;

@Component
public class ActiveDirectoryUserDetailsValidator {

    static final String FIRST_NAME = "givenName";
    static final String LAST_NAME = "sn";
    static final String EMAIL = "mail";

    public void validate(DirContextOperations ctx) {
        for (String attribute : List.of(FIRST_NAME, LAST_NAME, EMAIL)) {
            String value = ctx.getStringAttribute(attribute);
            if (value == null || value.isBlank()) {
                throw new AuthenticationServiceException(String.format("Directory entry %s has no %s", ctx.getDn(), attribute));
            }
        }
    }
}
