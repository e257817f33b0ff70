/*
 * Starts the REST service as a Spring Boot application through SpringApplicationBuilder, leaving
 * out the engine starter's auto-configuration and attaching a properties initializer to the run.
 */
package io.oblevik.runtime.rest;

import io.oblevik.runtime.rest.configuration.OblevikRuntimeRestPropertiesInitializer;
import io.oblevik.runtime.spring.boot.starter.OblevikRuntimeAutoConfiguration;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication(exclude = OblevikRuntimeAutoConfiguration.class)
public class OblevikRuntimeRestApplication {

    public static void main(String[] args) {
        // Initializers given to the builder run on the application context before it is refreshed,
        // so they act before any bean is created.
        new SpringApplicationBuilder(OblevikRuntimeRestApplication.class)
                .initializers(new OblevikRuntimeRestPropertiesInitializer())
                .run(args);
    }
}
