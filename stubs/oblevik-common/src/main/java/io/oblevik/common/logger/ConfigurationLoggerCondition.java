// Stand-in for the platform library's start-up log switch: on unless oblevik.configuration-logger.enabled=false.
package io.oblevik.common.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@ConditionalOnProperty(name = "oblevik.configuration-logger.enabled", havingValue = "true", matchIfMissing = true)
public @interface ConfigurationLoggerCondition {
}
