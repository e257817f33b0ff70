package io.oblevik.runtime.rest;

import io.oblevik.runtime.rest.configuration.OblevikRuntimeRestPropertiesInitializer;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class OblevikRuntimeRestApplication {

    public static void main(String[] args) {
        new SpringApplicationBuilder(OblevikRuntimeRestApplication.class)
                .initializers(new OblevikRuntimeRestPropertiesInitializer())
                .run(args);
    }
}
