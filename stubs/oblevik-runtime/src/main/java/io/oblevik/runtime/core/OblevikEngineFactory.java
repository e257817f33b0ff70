// Stand-in for the engine factory: keeps the engine settings, creates the engine tables and the engine.
package io.oblevik.runtime.core;

import io.oblevik.runtime.core.datasource.OblevikDataSource;
import io.oblevik.runtime.core.datasource.database.OblevikDbDataSource;
import io.oblevik.runtime.core.domain.DomainCache;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Settings other than the profiler switch are kept for whoever reads them; the stand-in reads its
 * definitions when evaluated, so it has no watchers or diagnostic queue.
 */
@Slf4j
public class OblevikEngineFactory {

    private final OblevikDbDataSource oblevikDataSource;
    @Getter
    private final WatchersConfig watchersConfig = new WatchersConfig();
    @Getter
    private final DiagnosticQueueConfig diagnosticQueueConfig = new DiagnosticQueueConfig();
    @Getter
    private final DiagnosticFlushConfig diagnosticFlushConfig = new DiagnosticFlushConfig();
    @Getter
    private Map<String, DataSource> externalDataSources = new LinkedHashMap<>();
    @Getter
    private DomainCache domainCache;
    @Getter
    @Setter
    private boolean developerMode;
    @Getter
    @Setter
    private String username;
    @Getter
    @Setter
    private int maxConcurrentLoads;
    @Setter
    private boolean profilerEnabled;
    @Getter
    @Setter
    private boolean validateFunctionArgumentsDataTypes;
    @Getter
    @Setter
    private boolean throwOnNormalizeInputValueException;
    @Getter
    @Setter
    private boolean groovySecured;
    @Setter
    private String instanceName;
    @Setter
    private boolean aiModelEnabled;
    @Setter
    private boolean normalizeMatcherCellsForExternalSource;

    public OblevikEngineFactory(DataSource dataSource) {
        this.oblevikDataSource = new OblevikDbDataSource(dataSource);
    }

    public OblevikDataSource getOblevikDataSource() {
        return oblevikDataSource;
    }

    public void setExternalDataSources(Map<String, DataSource> externalDataSources) {
        this.externalDataSources = externalDataSources;
    }

    public void addExternalDataSources(Map<String, DataSource> dataSources) {
        externalDataSources.putAll(dataSources);
    }

    /**
     * Creates the missing engine tables, then the engine; while the profiler is on, the engine's
     * queries run through a DataSourceProxy.
     */
    public OblevikEngine create() {
        oblevikDataSource.setProfiled(profilerEnabled);
        oblevikDataSource.createTables();
        OblevikEngine engine = new OblevikEngine(this, oblevikDataSource, profilerEnabled);
        domainCache = engine.domainCache;
        log.info("engine created, profiler enabled: {}", profilerEnabled);
        return engine;
    }

    public void destroy() {
        log.info("engine factory destroyed");
    }

    public static class DiagnosticQueueConfig {

        private int capacity;
        private String overflowStrategy;
        private int batchSize;

        public DiagnosticQueueConfig capacity(int capacity) {
            this.capacity = capacity;
            return this;
        }

        public DiagnosticQueueConfig overflowStrategy(String overflowStrategy) {
            this.overflowStrategy = overflowStrategy;
            return this;
        }

        public DiagnosticQueueConfig batchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }
    }

    public static class DiagnosticFlushConfig {

        private int maxAttempts;
        private int retryBackoffSeconds;

        public DiagnosticFlushConfig maxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public DiagnosticFlushConfig retryBackoffSeconds(int retryBackoffSeconds) {
            this.retryBackoffSeconds = retryBackoffSeconds;
            return this;
        }
    }
}
