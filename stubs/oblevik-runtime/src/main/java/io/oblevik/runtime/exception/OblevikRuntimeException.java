// Stand-in for the engine's runtime exception: thrown for unknown definitions and failed evaluations.
package io.oblevik.runtime.exception;

public class OblevikRuntimeException extends RuntimeException {

    public OblevikRuntimeException(String message) {
        super(message);
    }

    public OblevikRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
