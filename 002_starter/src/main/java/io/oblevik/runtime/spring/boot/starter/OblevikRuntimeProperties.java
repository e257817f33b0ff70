/*
 * Binds configuration keys under the oblevik prefix into a tree of mutable holder objects:
 * database connection settings plus a runtime group with watcher, function, normalization and
 * groovy sub-groups. Every nested group starts as a default instance, so keys that are absent keep
 * their field defaults. Once binding is done, Spring calls afterPropertiesSet. It checks that the
 * database url, username and password were supplied, and that a username is present when dev mode
 * is on. A missing value stops startup with an exception.
 */
package io.oblevik.runtime.spring.boot.starter;

import java.util.Objects;

import lombok.Data;
import lombok.Getter;
import lombok.ToString;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Fields bind under the "oblevik" prefix. For example, oblevik.runtime.dev-mode-enabled sets
 * Runtime.devModeEnabled.
 */
@ConfigurationProperties(prefix = "oblevik")
@Data
public class OblevikRuntimeProperties implements InitializingBean {

    /**
     * Starts non-null so afterPropertiesSet can read its fields when no oblevik.database keys are
     * given.
     */
    private Database database = new Database();

    @Data
    public static class Database {
        @Getter
        private String url;
        @Getter
        private String username;
        /**
         * Lombok's generated toString leaves the password out, so printing or logging a Database
         * does not reveal it; the getter below still returns it in full.
         */
        @ToString.Exclude
        private String password;
        /**
         * Schema is the only database field that afterPropertiesSet does not check, so it can stay
         * null.
         */
        @Getter
        private String schema;

        public String getPassword() {
            return password;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }
    }

    /**
     * Non-null from the start so afterPropertiesSet can read devModeEnabled and username even when
     * no oblevik.runtime keys are given.
     */
    private Runtime runtime = new Runtime();

    @Data
    public static class Runtime {

        /**
         * A primitive boolean, so it is false unless oblevik.runtime.enabled is set.
         */
        @Getter
        private boolean enabled;

        @Getter
        private boolean devModeEnabled = false;

        @Getter
        private String username = null;

        /**
         * Defaults to 3; nothing here checks the range, so zero or negative values are kept as
         * given.
         */
        @Getter
        private int maxConcurrentLoads = 3;

        /**
         * Nested groups start non-null, so setting only oblevik.runtime.watcher.pause-seconds
         * keeps forceSyncSeconds at its default of 60.
         */
        @Getter
        private Watcher watcher = new Watcher();

        @Getter
        private Function function = new Function();

        @Getter
        private Normalization normalization = new Normalization();

        @Getter
        private Groovy groovy = new Groovy();

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setDevModeEnabled(boolean devModeEnabled) {
            this.devModeEnabled = devModeEnabled;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setMaxConcurrentLoads(int maxConcurrentLoads) {
            this.maxConcurrentLoads = maxConcurrentLoads;
        }

        public void setWatcher(Watcher watcher) {
            this.watcher = watcher;
        }

        public void setFunction(Function function) {
            this.function = function;
        }

        public void setNormalization(Normalization normalization) {
            this.normalization = normalization;
        }

        public void setGroovy(Groovy groovy) {
            this.groovy = groovy;
        }
    }

    @Data
    public static class Watcher {
        /**
         * Defaults are 3 and 60; neither value is range-checked or compared with the other.
         */
        @Getter
        private int pauseSeconds = 3;
        @Getter
        private int forceSyncSeconds = 60;

        public void setPauseSeconds(int pauseSeconds) {
            this.pauseSeconds = pauseSeconds;
        }

        public void setForceSyncSeconds(int forceSyncSeconds) {
            this.forceSyncSeconds = forceSyncSeconds;
        }
    }

    @Data
    public static class Function {
        @Getter
        private boolean validateArguments = false;

        public void setValidateArguments(boolean validateArguments) {
            this.validateArguments = validateArguments;
        }
    }

    @Data
    public static class Normalization {
        @Getter
        private boolean throwOnException = false;

        public void setThrowOnException(boolean throwOnException) {
            this.throwOnException = throwOnException;
        }
    }

    @Data
    public static class Groovy {
        /**
         * Defaults to true, so it turns off only when oblevik.runtime.groovy.secured=false is set
         * explicitly.
         */
        @Getter
        private boolean secured = true;

        public void setSecured(boolean secured) {
            this.secured = secured;
        }
    }

    public Database getDatabase() {
        return database;
    }

    public Runtime getRuntime() {
        return runtime;
    }


    /**
     * Only null is rejected, so an empty oblevik.runtime.username still passes when dev mode is on.
     * With dev mode off, the username is ignored here.
     */
    private static void validate(boolean devMode, String devUserName) {
        // With dev mode on and no username key, the username stays null from its initializer and
        // this throws. With dev mode off and a null username, nothing is thrown.
        if (devMode && devUserName == null) {
            throw new IllegalArgumentException("The oblevik.runtime.username property is required when running with oblevik.runtime.dev-mode-enabled=true");
        }
    }

    /**
     * The checks run in order and stop at the first failure. A missing url is therefore reported
     * before a missing username, password or dev-mode username.
     */
    @Override
    public void afterPropertiesSet() {
        // Reads the fields directly rather than through getters, and relies on database being
        // non-null.
        Objects.requireNonNull(database.url, "oblevik.database.url cannot be null");
        Objects.requireNonNull(database.username, "oblevik.database.username cannot be null");
        Objects.requireNonNull(database.password, "oblevik.database.password cannot be null");
        validate(runtime.devModeEnabled, runtime.username);
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public void setRuntime(Runtime runtime) {
        this.runtime = runtime;
    }
}
