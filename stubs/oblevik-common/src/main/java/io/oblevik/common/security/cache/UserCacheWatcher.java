// Stand-in for the platform library's users cache watcher: polls the users and invalidates on change.
package io.oblevik.common.security.cache;

import io.oblevik.common.security.dao.UserJdbcDao;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UserCacheWatcher {

    static final long PAUSE_MILLIS = 1000;

    private final UserJdbcDao userJdbcDao;
    private final UsersCacheManager usersCacheManager;
    private ScheduledExecutorService executor;
    private List<String> lastSeen;

    public UserCacheWatcher(UserJdbcDao userJdbcDao, UsersCacheManager usersCacheManager) {
        this.userJdbcDao = userJdbcDao;
        this.usersCacheManager = usersCacheManager;
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(this::poll, 0, PAUSE_MILLIS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * The first poll records the users and empties the cache once, so start needs no table yet.
     */
    private void poll() {
        try {
            List<String> current = userJdbcDao.findUserVersions();
            if (!current.equals(lastSeen)) {
                lastSeen = current;
                invalidate();
            }
        } catch (RuntimeException e) {
            log.warn("Users poll failed: {}", e.getMessage());
        }
    }

    protected void invalidate() {
        usersCacheManager.clear();
    }
}
