/*
 * Spring component that holds the configured runtime thread pool count and exposes it through a
 * Lombok getter, with equality based on that count.
 */
package io.oblevik.runtime.rest.configuration;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Getter
@EqualsAndHashCode
public class OblevikThreadPoolProperties {

    private final int count;

    /**
     * Falls back to 1 when oblevik.runtime.thread-pool-count is not set.
     */
    public OblevikThreadPoolProperties(@Value("${oblevik.runtime.thread-pool-count:#{1}}") Integer count) {
        // The SpEL default keeps the Integer from being null, so unboxing to int here cannot fail
        // when the property is absent.
        this.count = count;
    }
}
