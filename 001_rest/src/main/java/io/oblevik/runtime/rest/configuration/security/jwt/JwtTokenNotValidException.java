/*
 * Signals a failed token or user check; the JWT filter turns it into a 401 that carries this
 * message.
 */
package io.oblevik.runtime.rest.configuration.security.jwt;

import io.oblevik.common.exception.OblevikException;

public class JwtTokenNotValidException extends OblevikException {

    public JwtTokenNotValidException(String message) {

        super(message);
    }
}
