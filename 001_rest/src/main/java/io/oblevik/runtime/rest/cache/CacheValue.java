/*
 * Wraps one cached object and returns it cast to whatever type the caller asks for; a wrong type
 * fails at the caller's assignment.
 */
package io.oblevik.runtime.rest.cache;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CacheValue {

    private final Object value;

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) value;
    }
}
