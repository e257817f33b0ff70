/*
 * Thrown when a domain object has neither a static nor a dynamic attribute for the code.
 */
package io.oblevik.runtime.rest.execution;

import io.oblevik.runtime.exception.OblevikRuntimeException;

public class MissingAttributeException extends OblevikRuntimeException {
    public MissingAttributeException(String msg) {
        super(msg);
    }
}
