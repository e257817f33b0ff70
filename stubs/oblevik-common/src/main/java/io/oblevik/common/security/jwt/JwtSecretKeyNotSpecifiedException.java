// Stand-in for the platform library's missing JWT secret error.
package io.oblevik.common.security.jwt;

import io.oblevik.common.exception.OblevikException;

public class JwtSecretKeyNotSpecifiedException extends OblevikException {

    public JwtSecretKeyNotSpecifiedException(String message) {
        super(message);
    }
}
