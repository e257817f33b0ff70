// Stand-in for the platform library's properties initializer: adds the listed external property files.
package io.oblevik.common.configuration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.CommandLinePropertySource;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * Each location is resolved against the environment; an existing file becomes a property source
 * under its name. Later files override earlier ones; command-line arguments still win.
 */
@Slf4j
public abstract class PropertiesInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    protected abstract List<PropertiesDefinition> getPropertiesDefinitions();

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        ConfigurableEnvironment environment = applicationContext.getEnvironment();
        MutablePropertySources propertySources = environment.getPropertySources();
        for (PropertiesDefinition definition : getPropertiesDefinitions()) {
            String location;
            try {
                location = environment.resolveRequiredPlaceholders(definition.location());
            } catch (IllegalArgumentException e) {
                log.debug("Skipping {}: {}", definition.name(), e.getMessage());
                continue;
            }
            Resource resource = new DefaultResourceLoader().getResource(location);
            if (!resource.exists()) {
                log.debug("Skipping {}: {} not found", definition.name(), location);
                continue;
            }
            try {
                ResourcePropertySource source = new ResourcePropertySource(definition.name(), resource);
                if (propertySources.contains(CommandLinePropertySource.COMMAND_LINE_PROPERTY_SOURCE_NAME)) {
                    propertySources.addAfter(CommandLinePropertySource.COMMAND_LINE_PROPERTY_SOURCE_NAME, source);
                } else {
                    propertySources.addFirst(source);
                }
                log.info("Loaded properties {} from {}", definition.name(), location);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public record PropertiesDefinition(String location, String name) {
    }
}
