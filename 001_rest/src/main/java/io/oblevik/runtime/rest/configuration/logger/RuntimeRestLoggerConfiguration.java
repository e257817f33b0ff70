/*
 * Registers the database and engine sections as Spring beans, each wrapping the properties bean
 * Spring injects into its factory method. Both section classes are package-private, so this
 * configuration, in the same package, is where they can be constructed.
 */
package io.oblevik.runtime.rest.configuration.logger;

import io.oblevik.common.logger.ConfigurationLoggerCondition;
import io.oblevik.runtime.rest.configuration.DatabaseProperties;
import io.oblevik.runtime.rest.configuration.OblevikEngineProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConfigurationLoggerCondition
@Configuration
public class RuntimeRestLoggerConfiguration {

  @Bean
  DatabaseConfigurationLoggerSection databaseConfigurationLoggerSection(DatabaseProperties databaseProperties) {
    return new DatabaseConfigurationLoggerSection(databaseProperties);
  }

  @Bean
  OblevikEngineConfigurationLoggerSection oblevikEngineConfigurationLoggerSection(OblevikEngineProperties oblevikEngineProperties) {
    return new OblevikEngineConfigurationLoggerSection(oblevikEngineProperties);
  }
}
