package io.oblevik.runtime.rest.configuration;

/**
 * Ant-style patterns. "**" matches every nested subpath.
 */
public class NonSecuredPaths {

    public static final String SWAGGER_UI_PATH = "/swagger-ui/**";

    public static final String SWAGGER_PATH = "/api/v3/api-docs/**";

    public static final String ACTUATOR_HEALTH_PATH = "/actuator/health/**";

}
