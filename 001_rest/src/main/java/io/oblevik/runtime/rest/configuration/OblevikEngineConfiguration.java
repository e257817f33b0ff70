/*
 * Wires the Oblevik engine into Spring around a single factory bean. The factory is set up from
 * OblevikEngineProperties, DatabaseProperties and the external data source provider. Spring then
 * calls create on it for the engine bean and reads the domain cache from it. Call order matters:
 * the factory must be fully set up before create, and the domain cache is read only after create.
 * Per-watcher timing is copied from the watcher properties into the factory's WatchersConfig
 * through one small helper per watcher.
 */
package io.oblevik.runtime.rest.configuration;

import io.oblevik.runtime.core.OblevikEngine;
import io.oblevik.runtime.core.OblevikEngineFactory;
import io.oblevik.runtime.core.WatchersConfig;
import io.oblevik.runtime.core.datasource.database.OblevikDbDataSource;
import io.oblevik.runtime.core.domain.DomainCache;
import io.oblevik.runtime.spring.boot.starter.externaldatasource.ExternalDataSourceProvider;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * Builds the engine factory from OblevikEngineProperties and DatabaseProperties, then exposes the
 * engine and its domain cache as beans.
 */
@EnableConfigurationProperties(OblevikEngineProperties.class)
@Configuration
@RequiredArgsConstructor
public class OblevikEngineConfiguration {

    /**
     * Gets the main data source before the factory exists and later supplies the external data
     * sources and their normalization flag.
     */
    private final ExternalDataSourceProvider externalDataSourceProvider;

    /**
     * Spring calls the factory's destroy when the context closes; the data source used is the bean
     * named dataSource.
     */
    @Bean(destroyMethod = "destroy")
    public OblevikEngineFactory oblevikEngineFactory(@Qualifier("dataSource") DataSource dataSource,
                                                   OblevikEngineProperties properties,
                                                   DatabaseProperties databaseProperties) {
        // The provider is configured before its data sources and flag are read further down, so
        // this call has to stay ahead of those reads.
        externalDataSourceProvider.configure(dataSource);
        var factory = new OblevikEngineFactory(dataSource);
        // The schema applies only when the factory wraps a OblevikDbDataSource. For other data
        // source types the configured schema is ignored.
        if (factory.getOblevikDataSource() instanceof OblevikDbDataSource dbDataSource) {
            dbDataSource.setDbSchema(databaseProperties.getDbSchema());
        }
        // All following settings come from the runtime section of OblevikEngineProperties.
        factory.setDeveloperMode(properties.getRuntime().isDevModeEnabled());
        factory.setUsername(properties.getRuntime().getUsername());
        factory.setMaxConcurrentLoads(properties.getRuntime().getMaxConcurrentLoads());
        // The diagnostic queue and flush settings go into config objects the factory owns, reached
        // through its getters.
        configureDiagnosticQueue(factory, properties.getRuntime().getDiagnostic().getQueue());
        configureDiagnosticFlush(factory, properties.getRuntime().getDiagnostic().getFlush());
        factory.setProfilerEnabled(properties.getRuntime().getDiagnostic().getProfiler().isEnabled());
        // Watcher settings are written into the factory's own WatchersConfig in place rather than
        // into a new object.
        setWatchers(factory.getWatchersConfig(), properties.getRuntime().getWatcher());
        factory.setValidateFunctionArgumentsDataTypes(properties.getRuntime().getFunction().isValidateArguments());
        factory.setThrowOnNormalizeInputValueException(properties.getRuntime().getNormalization().isThrowOnException());
        factory.setGroovySecured(properties.getRuntime().getGroovy().isSecured());
        // The instance name is set only when configured, so a null keeps whatever the factory
        // already holds.
        if (properties.getRuntime().getInstanceName() != null) {
            factory.setInstanceName(properties.getRuntime().getInstanceName());
        }
        // External sources and the matcher-cell normalization flag both come from the provider
        // configured above.
        factory.addExternalDataSources(externalDataSourceProvider.getDataSources());
        factory.setNormalizeMatcherCellsForExternalSource(externalDataSourceProvider.isNormalizeMatcherCells());
        // The AI model is switched on with a fixed true; no property is read for it.
        factory.setAiModelEnabled(true);
        return factory;
    }

    /**
     * Taking the factory as a parameter makes Spring finish oblevikEngineFactory first, so create
     * sees every setting applied above.
     */
    @Bean
    public OblevikEngine oblevikEngine(OblevikEngineFactory engineFactory) {
        return engineFactory.create();
    }

    /**
     * DependsOn makes Spring create the engine bean first, so getDomainCache runs only after
     * engineFactory.create; taking the factory as a parameter alone would not ensure that.
     */
    @Bean
    @DependsOn("oblevikEngine")
    public DomainCache domainCache(OblevikEngineFactory engineFactory) {
        return engineFactory.getDomainCache();
    }

    /**
     * Applies the watchers in a fixed order. Each helper copies pause, start delay and error
     * pause. Only the param and domain helpers copy one extra setting each.
     */
    private static void setWatchers(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        configureParamWatcher(watchersConfig, watcherProperties);
        configureFunctionWatcher(watchersConfig, watcherProperties);
        configureVersionWatcher(watchersConfig, watcherProperties);
        configureProfileWatcher(watchersConfig, watcherProperties);
        configureUserRegionVersionWatcher(watchersConfig, watcherProperties);
        configureDomainWatcher(watchersConfig, watcherProperties);
        configureDevModeWatcher(watchersConfig, watcherProperties);
        configureScheduleWatcher(watchersConfig, watcherProperties);
        configureRefreshWatcher(watchersConfig, watcherProperties);
    }

    /**
     * Property and config names differ here as in every helper: startDelay goes to delay and
     * errorPause goes to error.
     */
    private static void configureRefreshWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var refreshWatcherConfig = watchersConfig.getRefreshWatcherConfig();
        var properties = watcherProperties.getRefreshWatcherConfig();
        refreshWatcherConfig.pause(properties.getPause());
        refreshWatcherConfig.delay(properties.getStartDelay());
        refreshWatcherConfig.error(properties.getErrorPause());
    }

    /**
     * Same timing-only mapping as the refresh watcher.
     */
    private static void configureScheduleWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var scheduleRuntimeWatcherConfig = watchersConfig.getScheduleRuntimeWatcherConfig();
        var properties = watcherProperties.getScheduleRuntimeWatcherConfig();
        scheduleRuntimeWatcherConfig.pause(properties.getPause());
        scheduleRuntimeWatcherConfig.delay(properties.getStartDelay());
        scheduleRuntimeWatcherConfig.error(properties.getErrorPause());
    }

    private static void configureDevModeWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var devModeWatcherConfig = watchersConfig.getDevModeWatcherConfig();
        var properties = watcherProperties.getDevModeWatcherConfig();
        devModeWatcherConfig.pause(properties.getPause());
        devModeWatcherConfig.delay(properties.getStartDelay());
        devModeWatcherConfig.error(properties.getErrorPause());
    }

    /**
     * Besides timing, the domain watcher gets an invalidate value paired with its time unit.
     */
    private static void configureDomainWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var domainWatcherConfig = watchersConfig.getDomainWatcherConfig();
        var properties = watcherProperties.getDomainWatcherConfig();
        domainWatcherConfig.pause(properties.getPause());
        domainWatcherConfig.delay(properties.getStartDelay());
        domainWatcherConfig.error(properties.getErrorPause());
        // The invalidate amount and its time unit must come from the same properties object so
        // they are read together.
        domainWatcherConfig.invalidate(properties.getInvalidate(), properties.getTimeUnit());
    }

    /**
     * Timing-only mapping, like the profile, version and function helpers below.
     */
    private static void configureUserRegionVersionWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var userRegionVersionWatcherConfig = watchersConfig.getUserRegionVersionWatcherConfig();
        var properties = watcherProperties.getUserRegionVersionWatcherConfig();
        userRegionVersionWatcherConfig.pause(properties.getPause());
        userRegionVersionWatcherConfig.delay(properties.getStartDelay());
        userRegionVersionWatcherConfig.error(properties.getErrorPause());
    }

    private static void configureProfileWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var profileWatcherConfig = watchersConfig.getProfileWatcherConfig();
        var properties = watcherProperties.getProfileWatcherConfig();
        profileWatcherConfig.pause(properties.getPause());
        profileWatcherConfig.delay(properties.getStartDelay());
        profileWatcherConfig.error(properties.getErrorPause());
    }

    private static void configureVersionWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var versionWatcherConfig = watchersConfig.getVersionWatcherConfig();
        var properties = watcherProperties.getVersionWatcherConfig();
        versionWatcherConfig.pause(properties.getPause());
        versionWatcherConfig.delay(properties.getStartDelay());
        versionWatcherConfig.error(properties.getErrorPause());
    }

    private static void configureFunctionWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var functionWatcherConfig = watchersConfig.getFunctionWatcherConfig();
        var properties = watcherProperties.getFunctionWatcherConfig();
        functionWatcherConfig.pause(properties.getPause());
        functionWatcherConfig.delay(properties.getStartDelay());
        functionWatcherConfig.error(properties.getErrorPause());
    }

    /**
     * Besides timing, the param watcher also receives the force setting.
     */
    private static void configureParamWatcher(WatchersConfig watchersConfig, OblevikEngineProperties.Watcher watcherProperties) {
        var paramWatcherConfig = watchersConfig.getParamWatcherConfig();
        var properties = watcherProperties.getParamWatcherConfig();
        paramWatcherConfig.pause(properties.getPause());
        paramWatcherConfig.delay(properties.getStartDelay());
        paramWatcherConfig.error(properties.getErrorPause());
        paramWatcherConfig.force(properties.getForce());
    }

    /**
     * Sets capacity, overflow strategy and batch size through chained calls on the factory's queue
     * config.
     */
    private static void configureDiagnosticQueue(OblevikEngineFactory factory, OblevikEngineProperties.DiagnosticQueueProperties properties) {
        factory.getDiagnosticQueueConfig()
                .capacity(properties.getCapacity())
                .overflowStrategy(properties.getOverflowStrategy())
                .batchSize(properties.getBatchSize());
    }

    /**
     * Sets the retry count and the backoff, in seconds, for diagnostic flushing on the factory's
     * flush config.
     */
    private static void configureDiagnosticFlush(OblevikEngineFactory factory, OblevikEngineProperties.DiagnosticFlushProperties properties) {
        factory.getDiagnosticFlushConfig()
                .maxAttempts(properties.getMaxAttempts())
                .retryBackoffSeconds(properties.getRetryBackoffSeconds());
    }
}
