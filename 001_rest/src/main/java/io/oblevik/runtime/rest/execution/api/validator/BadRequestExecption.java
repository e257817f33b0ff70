/*
 * Unchecked exception that Spring maps to HTTP 400 when it escapes a request handler.
 */
package io.oblevik.runtime.rest.execution.api.validator;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BadRequestExecption extends RuntimeException {

	public BadRequestExecption(String msg) {
		super(msg);
	}
}
