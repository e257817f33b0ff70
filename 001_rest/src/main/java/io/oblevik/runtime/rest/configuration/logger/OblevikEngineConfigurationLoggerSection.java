/*
 * Supplies the Oblevik engine section of the configuration log from the runtime settings in
 * OblevikEngineProperties, reading every value fresh on each getProperties call. Seven settings
 * are always listed, and the developer user name is added only while developer mode is on.
 */
package io.oblevik.runtime.rest.configuration.logger;

import io.oblevik.common.logger.ConfigurationLoggerSection;
import io.oblevik.runtime.rest.configuration.OblevikEngineProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
class OblevikEngineConfigurationLoggerSection implements ConfigurationLoggerSection {

  private final OblevikEngineProperties engineProperties;

  @Override
  public String getName() {
    return "Oblevik engine";
  }

  @Override
  public Map<String, Object> getProperties() {
    // Map.of builds an immutable map that rejects null values, has no fixed order and takes at
    // most ten pairs; copying it into a LinkedHashMap lets the optional entry be added, and that
    // entry then comes last.
    Map<String, Object> properties = new LinkedHashMap<>(
        Map.of(
            "Developer mode", engineProperties.getRuntime().isDevModeEnabled(),
            "Max concurrent loads", engineProperties.getRuntime().getMaxConcurrentLoads(),
            "Param watcher pause seconds", engineProperties.getRuntime().getWatcher().getParamWatcherConfig().getPause(),
            "Function watcher pause seconds", engineProperties.getRuntime().getWatcher().getFunctionWatcherConfig().getPause(),
            "Validate function arguments data types", engineProperties.getRuntime().getFunction().isValidateArguments(),
            "Throw exception on normalize input value exception", engineProperties.getRuntime().getNormalization().isThrowOnException(),
            "Groovy secured", engineProperties.getRuntime().getGroovy().isSecured()
        )
    );
    if (engineProperties.getRuntime().isDevModeEnabled()) {
      properties.put("Developer user name", StringUtils.defaultString(engineProperties.getRuntime().getUsername()));
    }
    return properties;
  }
}
