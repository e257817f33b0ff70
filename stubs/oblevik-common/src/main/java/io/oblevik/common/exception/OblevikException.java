// Stand-in for the platform library's base exception.
package io.oblevik.common.exception;

public class OblevikException extends RuntimeException {

    public OblevikException(String message) {
        super(message);
    }
}
