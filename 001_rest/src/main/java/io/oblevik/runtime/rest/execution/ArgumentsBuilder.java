/*
 * Turns a request's argument list into the varargs array passed to engine calls; a null or empty
 * list gives an empty array.
 */
package io.oblevik.runtime.rest.execution;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class ArgumentsBuilder {
    Object[] create(List<Object> argumentList) {
        if (CollectionUtils.isEmpty(argumentList)) {
            return new Object[0];
        }
        return argumentList.toArray();
    }
}
