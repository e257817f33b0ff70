/*
 * Holds the engine settings that Spring binds from configuration, as a tree of nested objects.
 * Each section is created with its field initializer, so a section with no keys set still holds
 * its defaults instead of null. Lombok generates accessors, equals and hashCode, and the two
 * WatcherProperties subclasses include the inherited timing fields in equality through callSuper.
 */
package io.oblevik.runtime.rest.configuration;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Engine settings bound under the "oblevik" prefix, for example oblevik.runtime.dev-mode-enabled
 * or oblevik.runtime.watcher.param-watcher-config.pause. Defaults follow the starter's
 * OblevikRuntimeProperties where both have a setting.
 */
@ConfigurationProperties(prefix = "oblevik")
@Data
public class OblevikEngineProperties {

    private Runtime runtime = new Runtime();

    @Data
    public static class Runtime {
        /**
         * Relaxed binding maps both dev-mode-enabled and devModeEnabled onto this field.
         */
        private boolean devModeEnabled = false;
        private String username;
        private int maxConcurrentLoads = 3;
        private String instanceName;
        private Diagnostic diagnostic = new Diagnostic();
        private Watcher watcher = new Watcher();
        private Function function = new Function();
        private Normalization normalization = new Normalization();
        private Groovy groovy = new Groovy();
    }

    @Data
    public static class Diagnostic {
        private DiagnosticQueueProperties queue = new DiagnosticQueueProperties();
        private DiagnosticFlushProperties flush = new DiagnosticFlushProperties();
        private Profiler profiler = new Profiler();
    }

    @Data
    public static class DiagnosticQueueProperties {
        /**
         * These three have no initializer, so an unset capacity or batchSize binds as 0 and an
         * unset overflowStrategy stays null.
         */
        private int capacity;
        private String overflowStrategy;
        private int batchSize;
    }

    @Data
    public static class DiagnosticFlushProperties {
        /**
         * Both stay 0 when not configured.
         */
        private int maxAttempts;
        private int retryBackoffSeconds;
    }

    @Data
    public static class Profiler {
        /**
         * Off unless configured; EngineTestSupport turns it on through
         * oblevik.runtime.diagnostic.profiler.enabled=true.
         */
        private boolean enabled;
    }

    @Data
    public static class Watcher {
        /**
         * Only the param and domain sections use subclasses with extra keys; the other seven share
         * plain WatcherProperties and differ only by the values bound to them.
         */
        private ParamWatcherProperties paramWatcherConfig = new ParamWatcherProperties();
        private WatcherProperties functionWatcherConfig = new WatcherProperties();
        private WatcherProperties versionWatcherConfig = new WatcherProperties();
        private WatcherProperties profileWatcherConfig = new WatcherProperties();
        private WatcherProperties userRegionVersionWatcherConfig = new WatcherProperties();
        private DomainWatcherProperties domainWatcherConfig = new DomainWatcherProperties();
        private WatcherProperties devModeWatcherConfig = new WatcherProperties();
        private WatcherProperties scheduleRuntimeWatcherConfig = new WatcherProperties();
        private WatcherProperties refreshWatcherConfig = new WatcherProperties();
    }

    /**
     * Times in seconds.
     */
    @Data
    public static class WatcherProperties {
        /**
         * Each watcher section waits 3 seconds between polls unless configured otherwise, while
         * startDelay and errorPause default to 0.
         */
        private int pause = 3;
        private int startDelay;
        private int errorPause;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class ParamWatcherProperties extends WatcherProperties {
        /**
         * Exists only on the param watcher section, with a default of 60 seconds.
         */
        private int force = 60;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class DomainWatcherProperties extends WatcherProperties {
        private int invalidate;
        /**
         * Binding takes TimeUnit constant names such as MINUTES; without a value it is SECONDS.
         */
        private TimeUnit timeUnit = TimeUnit.SECONDS;
    }

    @Data
    public static class Function {
        private boolean validateArguments = false;
    }

    @Data
    public static class Normalization {
        private boolean throwOnException = false;
    }

    @Data
    public static class Groovy {
        /**
         * The only boolean in this class that defaults to true, so it must be set to false
         * explicitly to change it.
         */
        private boolean secured = true;
    }
}
