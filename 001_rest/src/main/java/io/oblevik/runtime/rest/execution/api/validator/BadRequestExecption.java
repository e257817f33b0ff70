package io.oblevik.runtime.rest.execution.api.validator;

/**
 * Unchecked, so validators throw it without declaring it. The message names the offending field
 * path.
 */
public class BadRequestExecption extends RuntimeException {

	public BadRequestExecption(String msg) {
		super(msg);
	}
}
