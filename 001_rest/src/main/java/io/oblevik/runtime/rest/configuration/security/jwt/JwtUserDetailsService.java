/*
 * Turns verified claims into Spring Security user details after checking them against the stored
 * user. It reads four required claims and finds the user by login. The user must have ACTIVE
 * status, and the first name, last name and email must exactly equal the stored record, or a
 * JwtTokenNotValidException is thrown. The returned user carries the login as its name and the
 * three claim values as its authorities.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.oblevik.common.security.dao.UserManagementDao;
import io.oblevik.common.security.domain.SystemUserJPA;
import io.oblevik.common.security.domain.UserStatus;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@ConditionalOnProperty(value = "oblevik.runtime-rest.security.type", havingValue = "jwt", matchIfMissing = true)
@AllArgsConstructor
class JwtUserDetailsService {

    private final UserManagementDao userManagementDao;

    UserDetails loadUser(Jws<Claims> claims) {
        // All four claims are read before any database access, so a token missing one of them
        // fails without a lookup.
        String userLogin = JwtTokenUtils.getClaimOrThrow(JwtTokenUtils.PAYLOAD_USER_LOGIN, claims);
        String userFirstName = JwtTokenUtils.getClaimOrThrow(JwtTokenUtils.PAYLOAD_FIRST_NAME, claims);
        String userLastName = JwtTokenUtils.getClaimOrThrow(JwtTokenUtils.PAYLOAD_LAST_NAME, claims);
        String userEmail = JwtTokenUtils.getClaimOrThrow(JwtTokenUtils.PAYLOAD_EMAIL, claims);

        SystemUserJPA systemUserJPA = userManagementDao.findByLogin(userLogin);

        if (systemUserJPA == null) {
            throw new JwtTokenNotValidException(String.format("Cannot find user with login: '%s' from token", userLogin));
        }

        // Any status other than ACTIVE is refused.
        if (systemUserJPA.getStatus() != UserStatus.ACTIVE) {
            throw new JwtTokenNotValidException(String.format("User '%s' from token is not active", userLogin));
        }

        if (isClaimsObjectNotValid(systemUserJPA, userFirstName, userLastName, userEmail)) {
            throw new JwtTokenNotValidException("Payload values from JWT token are not equal with loaded user");
        }

        // The password is empty and all account flags are set to usable. For example, a token for
        // login 'jdoe' with email 'j@x' gives username 'jdoe', with 'j@x' among its authorities.
        return User.withUsername(userLogin)
                .authorities(
                        userFirstName,
                        userLastName,
                        userEmail)
                .password("")
                .accountExpired(false)
                .accountLocked(false)
                .credentialsExpired(false)
                .disabled(false)
                .build();
    }

    private boolean isClaimsObjectNotValid(SystemUserJPA systemUserJPA, String userFirstName, String userLastName,
                                           String userEmail) {

        // The comparison is exact and case-sensitive. A null stored field never equals the
        // non-blank claim, so it counts as a mismatch.
        if (!userFirstName.equals(systemUserJPA.getFirstName())) {
            return true;
        }
        if (!userLastName.equals(systemUserJPA.getLastName())) {
            return true;
        }
        return !userEmail.equals(systemUserJPA.getEmail());
    }
}
