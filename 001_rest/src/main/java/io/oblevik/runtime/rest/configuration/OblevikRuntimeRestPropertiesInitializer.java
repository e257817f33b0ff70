/*
 * Gives the PropertiesInitializer base class a list of external property files, pairing each file:
 * location with a property source name. User-home files come first, then the three files under
 * catalina.base/conf, then the file named by oblevik.config.path.
 */
package io.oblevik.runtime.rest.configuration;

import io.oblevik.common.configuration.PropertiesInitializer;

import java.util.Arrays;
import java.util.List;

public class OblevikRuntimeRestPropertiesInitializer extends PropertiesInitializer {

    @Override
    protected List<PropertiesDefinition> getPropertiesDefinitions() {
        // Locations use the user.home, catalina.base and oblevik.config.path placeholders.
        return Arrays.asList(
                new PropertiesDefinition("file:${user.home}/conf/application.properties", "HomeConfProperties"),
                new PropertiesDefinition("file:${user.home}/application.properties", "HomeProperties"),
                new PropertiesDefinition("file:${catalina.base}/conf/mpp_sensitive.properties", "CatalinaBaseConfSensitiveProperties"),
                new PropertiesDefinition("file:${catalina.base}/conf/application.properties", "CatalinaBaseConfProperties"),
                new PropertiesDefinition("file:${catalina.base}/conf/oblevik.properties", "CatalinaBaseConfOblevikProperties"),
                new PropertiesDefinition("file:${oblevik.config.path}", "OblevikConfigPathProperties")
        );
    }

}
