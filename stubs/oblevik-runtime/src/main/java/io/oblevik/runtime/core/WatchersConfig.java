// Stand-in for the engine's watcher settings: the stand-in reads definitions when evaluated, so these are only kept.
package io.oblevik.runtime.core;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

@Getter
public class WatchersConfig {

    private final ParamWatcherConfig paramWatcherConfig = new ParamWatcherConfig();
    private final WatcherConfig functionWatcherConfig = new WatcherConfig();
    private final WatcherConfig versionWatcherConfig = new WatcherConfig();
    private final WatcherConfig profileWatcherConfig = new WatcherConfig();
    private final WatcherConfig userRegionVersionWatcherConfig = new WatcherConfig();
    private final DomainWatcherConfig domainWatcherConfig = new DomainWatcherConfig();
    private final WatcherConfig devModeWatcherConfig = new WatcherConfig();
    private final WatcherConfig scheduleRuntimeWatcherConfig = new WatcherConfig();
    private final WatcherConfig refreshWatcherConfig = new WatcherConfig();

    public static class WatcherConfig {

        @Getter
        private int pause;
        private int delay;
        private int error;

        public void pause(int seconds) {
            pause = seconds;
        }

        public void delay(int seconds) {
            delay = seconds;
        }

        public void error(int seconds) {
            error = seconds;
        }
    }

    public static class ParamWatcherConfig extends WatcherConfig {

        @Getter
        private int force;

        public void force(int seconds) {
            force = seconds;
        }
    }

    public static class DomainWatcherConfig extends WatcherConfig {

        private int invalidate;
        private TimeUnit invalidateUnit;

        public void invalidate(int interval, TimeUnit unit) {
            invalidate = interval;
            invalidateUnit = unit;
        }
    }
}
