/*
 * Supplies the Database section of the configuration log, reading URL, user name and dialect from
 * DatabaseProperties on each call.
 */
package io.oblevik.runtime.rest.configuration.logger;

import io.oblevik.common.logger.ConfigurationLoggerSection;
import io.oblevik.runtime.rest.configuration.DatabaseProperties;

import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
class DatabaseConfigurationLoggerSection implements ConfigurationLoggerSection {

  private final DatabaseProperties databaseProperties;

  @Override
  public String getName() {
    return "Database";
  }

  @Override
  public Map<String, Object> getProperties() {
    // Map.of rejects null values, so all three getters must return non-null here or this throws
    // NullPointerException.
    return Map.of("Url", databaseProperties.getDbUrl(), "Username", databaseProperties.getDbUsername(), "Dialect", databaseProperties.getDialect());
  }
}
