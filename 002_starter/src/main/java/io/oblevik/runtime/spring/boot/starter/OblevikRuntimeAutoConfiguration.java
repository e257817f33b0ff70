/*
 * Wires the Oblevik engine into a Spring Boot application from the oblevik.runtime properties.
 * Bean parameters set the build order: the dialect template is parsed from the database URL, the
 * Hikari pool takes its driver class from that template, and the external datasource provider and
 * the engine both take the pool through the oblevikDataSource qualifier. The engine factory is
 * then filled with property values and the provider's external pools before it builds the engine.
 * Each bean backs off when a bean of its return type already exists.
 */
package io.oblevik.runtime.spring.boot.starter;

import com.zaxxer.hikari.HikariDataSource;

import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.core.OblevikEngineFactory;
import io.oblevik.runtime.core.datasource.database.OblevikDbDataSource;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.ExternalDataSourceProvider;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.PropertyProvider;
import io.oblevik.runtime.sql.DialectRegistry;
import io.oblevik.runtime.sql.DialectTemplate;
import io.oblevik.runtime.sql.dialect.DialectParser;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Auto-configuration for Oblevik Runtime engine.
 * <p>
 * Creates the main OblevikEngine bean when oblevik-runtime is on the classpath
 * and the property oblevik.runtime.enabled=true (default).
 * </p>
 */
@Configuration
@ConditionalOnClass(OblevikEngine.class)
@ConditionalOnProperty(value = "oblevik.runtime.enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(OblevikRuntimeProperties.class)
public class OblevikRuntimeAutoConfiguration {

    /**
     * Built from the oblevikDataSource bean and the external datasource provider. An
     * application-defined OblevikEngine bean replaces this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public OblevikEngine oblevikEngine(
            OblevikRuntimeProperties properties,
            @Qualifier("oblevikDataSource") final DataSource dataSource,
            ExternalDataSourceProvider externalDataSourceProvider) {

        // The factory collects every setting below and only turns it into an engine at the final
        // create() call.
        OblevikEngineFactory factory = new OblevikEngineFactory(dataSource);

        // Configure OblevikDbDataSource specific settings
        if (factory.getOblevikDataSource() instanceof OblevikDbDataSource dbDataSource) {
            // The schema only reaches the engine's data source when the factory's data source is a
            // OblevikDbDataSource.
            dbDataSource.setDbSchema(properties.getDatabase().getSchema());
        }

        // Apply configuration from properties
        factory.setDeveloperMode(properties.getRuntime().isDevModeEnabled());
        // Username and load limit are passed through unchanged from the runtime property group.
        factory.setUsername(properties.getRuntime().getUsername());
        factory.setMaxConcurrentLoads(properties.getRuntime().getMaxConcurrentLoads());

        // Configure watchers
        int watcherPauseSeconds = properties.getRuntime().getWatcher().getPauseSeconds();
        // One pause value from the watcher properties goes to all six watcher configs, so a pause
        // of 30 gives each of them 30.
        factory.getWatchersConfig().getParamWatcherConfig().pause(watcherPauseSeconds);
        factory.getWatchersConfig().getFunctionWatcherConfig().pause(watcherPauseSeconds);
        factory.getWatchersConfig().getDomainWatcherConfig().pause(watcherPauseSeconds);
        factory.getWatchersConfig().getVersionWatcherConfig().pause(watcherPauseSeconds);
        factory.getWatchersConfig().getProfileWatcherConfig().pause(watcherPauseSeconds);
        factory.getWatchersConfig().getUserRegionVersionWatcherConfig().pause(watcherPauseSeconds);
        // Only the parameter watcher gets a force-sync value; the other five keep whatever force
        // setting the factory gives them.
        factory.getWatchersConfig().getParamWatcherConfig().force(properties.getRuntime().getWatcher().getForceSyncSeconds());

        // Three boolean switches, each read from its own nested property group, covering function
        // argument type checks, normalization errors and Groovy security.
        factory.setValidateFunctionArgumentsDataTypes(properties.getRuntime().getFunction().isValidateArguments());
        factory.setThrowOnNormalizeInputValueException(properties.getRuntime().getNormalization().isThrowOnException());
        factory.setGroovySecured(properties.getRuntime().getGroovy().isSecured());

        // External datasources
        factory.setExternalDataSources(externalDataSourceProvider.getDataSources());

        // The engine is built last, after the external datasources are set, so every value above
        // is in place when create() runs.
        return factory.create();
    }

    /**
     * The condition matches on the return type, so any existing DataSource bean skips this one. A
     * bean named oblevikDataSource must then exist for the engine and the provider.
     */
    @Bean
    @ConditionalOnMissingBean
    public DataSource oblevikDataSource(OblevikRuntimeProperties properties, @Qualifier("runtimeDialectTemplate") DialectTemplate dialectTemplate) {
        // A Hikari pool on the configured URL and credentials, with the driver class coming from
        // the dialect template parsed from that same URL.
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setUsername(properties.getDatabase().getUsername());
        dataSource.setPassword(properties.getDatabase().getPassword());
        dataSource.setJdbcUrl(properties.getDatabase().getUrl());
        dataSource.setDriverClassName(dialectTemplate.getJdbcDriverClassName());
        // A null or empty schema leaves the pool's schema unset.
        if (StringUtils.isNotEmpty(properties.getDatabase().getSchema())) {
            dataSource.setSchema(properties.getDatabase().getSchema());
        }

        return dataSource;
    }

    /**
     * Resolves the SQL dialect from the JDBC URL in the database properties.
     */
    @Bean
    @ConditionalOnMissingBean
    public DialectTemplate runtimeDialectTemplate(OblevikRuntimeProperties properties) {
        DialectRegistry dialectRegistry = new DialectRegistry();
        dialectRegistry.setDialect(DialectParser.getDatabaseDialect(properties.getDatabase().getUrl()));
        if (StringUtils.isNotEmpty(properties.getDatabase().getSchema())) {
            // setSchema is static, so the schema is stored on the DialectRegistry class, not on
            // this instance, before create() runs.
            DialectRegistry.setSchema(properties.getDatabase().getSchema());
        }
        return dialectRegistry.create();
    }

    @Bean
    @ConditionalOnMissingBean
    public ExternalDataSourceProvider externalDataSourceProvider(Environment environment, @Qualifier("oblevikDataSource") final DataSource dataSource) {
        // Reading the names through PropertyProvider means a value written as ${VAR} is taken from
        // the OS environment.
        PropertyProvider propertyProvider = new PropertyProvider(environment);
        String externalDataSourceNames = propertyProvider.getProperty(ExternalDataSourceProvider.OBLEVIK_RUNTIME_EXTERNAL_DATASOURCE_SQL_NAMES);
        ExternalDataSourceProvider externalDataSourceProvider = new ExternalDataSourceProvider(externalDataSourceNames, propertyProvider);
        // configure keeps the main pool as the standard datasource and builds one pool for each
        // listed name; the engine reads those pools from getDataSources(), so this must run before
        // the provider is returned.
        externalDataSourceProvider.configure(dataSource);

        return externalDataSourceProvider;
    }
}
